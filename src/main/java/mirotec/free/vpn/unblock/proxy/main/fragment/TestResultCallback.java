/*
 * Receives connection test results on the tester's side and passes them to TestConnectionFragment
 * as handler messages. The fragment then handles them on its handler's thread, not on the thread
 * that ran the test.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import android.os.Message;

import com.orhanobut.logger.Logger;

import com.valtavo.allconnect.tester.ConnectionTester;

/**
 * Success and error both post MSG_CHECK_CONNECT with the text, so the handler shows either result
 * the same way.
 */
class TestResultCallback implements ConnectionTester.TestCallback {
    final ConnectionTestThread thread;

    TestResultCallback(ConnectionTestThread connectionTestThread) {
        this.thread = connectionTestThread;
    }

    @Override
    public void onSuccess(long time, String successMsg) {
        Logger.d("successMsg = " + successMsg);
        // Message.obtain takes a message from the pool instead of allocating one. After
        // sendMessage it belongs to the handler and must not be reused here.
        Message message = Message.obtain();
        message.what = TestConnectionFragment.MSG_CHECK_CONNECT;
        message.obj = successMsg;
        this.thread.fragment.handler.sendMessage(message);
    }

    @Override
    public void onError(String errorMsg) {
        Logger.d("errorMsg = " + errorMsg);
        Message message = Message.obtain();
        message.what = TestConnectionFragment.MSG_CHECK_CONNECT;
        message.obj = errorMsg;
        this.thread.fragment.handler.sendMessage(message);
    }
}
