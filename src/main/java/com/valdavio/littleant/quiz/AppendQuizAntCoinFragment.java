/*
 * Lets a web page add ant coins to an existing quiz by relaying between the page and the shared
 * message connection. The page calls appendQuizAntCoint through the "phone" bridge, which sends an
 * appendQuizAntCoin command and shows a loading dialog. The reply carrying the same command
 * arrives in onMessage, which closes the dialog and passes the new coin count back to the page
 * through notifyAntChanged. The fragment registers as a socket listener once the activity is
 * prepared and unregisters in onDestroy, so replies reach it only in between.
 */
package com.valdavio.littleant.quiz;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.valdavio.littleant.NoActionWebViewFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

@SuppressLint("ValidFragment")
public class AppendQuizAntCoinFragment extends NoActionWebViewFragment implements OnWSListener {

    public AppendQuizAntCoinFragment(String url) {
        super(url);
    }

    @Override
    protected void onActivityPrepared(Bundle data) {
        super.onActivityPrepared(data);
        // "phone" is the JavaScript object name the page uses to reach the bridge methods.
        addJavascriptInterface(new MyJavascriptInterface(this), "phone");
        MsgConnection.getInstance(getActivity()).addWSListener(this);
    }

    private class MyJavascriptInterface extends JSInterface {

        public MyJavascriptInterface(BaseFragment fragment) {
            super(fragment);
        }

        /**
         * The page passes both values as strings; they are forwarded unchanged, and the loading
         * dialog stays up until onMessage sees the reply.
         */
        @JavascriptInterface
        public void appendQuizAntCoint(String quizId, String antCoin) {
            JsonProtocol jp = new JsonProtocol("appendQuizAntCoin");
            jp.put("quizId", quizId);
            jp.put("antCoin", antCoin);
            MsgConnection.getInstance(AppendQuizAntCoinFragment.this.getActivity()).send(jp);
            AppendQuizAntCoinFragment.this.showLoadingDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MsgConnection.getInstance(getActivity()).removeWSListener(this);
    }

    @Override
    public void onMessage(JsonProtocol protocol) {
        // Every message on the shared connection is delivered here, so only appendQuizAntCoin
        // replies are handled.
        if (protocol.getCommand().equals("appendQuizAntCoin")) {
            dismissLoadingDialog();
            // antCoin is parsed as an int from its string form, so a reply value of "30" makes the
            // page run notifyAntChanged(30);
            int antCoin = Integer.valueOf(protocol.get("antCoin").toString());
            execute("notifyAntChanged("+antCoin+");");
        }
    }

    @Override
    public void onConnect(boolean success) {

    }

    @Override
    public void onError(String err) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onWarn(String warn) {

    }

}
