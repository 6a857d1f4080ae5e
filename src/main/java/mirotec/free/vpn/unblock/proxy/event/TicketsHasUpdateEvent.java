package mirotec.free.vpn.unblock.proxy.event;

/**
 * 监听事件
 */
public class TicketsHasUpdateEvent {
}
