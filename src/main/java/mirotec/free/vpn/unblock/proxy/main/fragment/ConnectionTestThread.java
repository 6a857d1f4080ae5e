/*
 * Runs the connection test on its own thread. ConnectionTester.startTest reports to a
 * TestResultCallback, which reaches the fragment's handler through this thread.
 */
package mirotec.free.vpn.unblock.proxy.main.fragment;

import com.valtavo.allconnect.tester.ConnectionTester;

class ConnectionTestThread extends Thread {
    /**
     * Read by TestResultCallback to post results to the fragment's handler.
     */
    final TestConnectionFragment fragment;

    ConnectionTestThread(TestConnectionFragment testConnectionFragment) {
        this.fragment = testConnectionFragment;
    }

    @Override
    public void run() {
        super.run();
        ConnectionTester.startTest(new TestResultCallback(this));
    }
}
