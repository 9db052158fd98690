/*
 * Maps a push message type m to a new d object, built on each call from the Context saved at
 * construction. Several types share one class: the two public kinds give j, the two private kinds
 * give h, and the three alarm kinds give b.
 */
package com.baidu.android.pushservice.message.a;

import android.content.Context;

import com.baidu.android.pushservice.util.s;

public class l {

    private static final String LOG_TAG = l.class.getSimpleName();

    private Context context;

    public l(Context context) {
        this.context = context;
    }

    /**
     * Nothing is cached, so each call returns a distinct object. A null type throws
     * NullPointerException at the switch. Any m constant not listed falls to the default and
     * yields null, so callers must check the result.
     */
    public d a(m type) {
        d handler = null;
        switch (type) {
            case MSG_TYPE_SINGLE_PUBLIC:
            case MSG_TYPE_MULTI_PUBLIC:
                handler = new j(this.context);
                break;
            case MSG_TYPE_SINGLE_PRIVATE:
            case MSG_TYPE_MULTI_PRIVATE:
                handler = new h(this.context);
                break;
            case MSG_TYPE_PRIVATE_MESSAGE:
                handler = new i(this.context);
                break;
            case MSG_TYPE_MULTI_PRIVATE_NOTIFICATION:
                handler = new f(this.context);
                break;
            case MSG_TYPE_RICH_MEDIA:
                handler = new n(this.context);
                break;
            case MSG_TYPE_BAIDU_SUPPER:
                handler = new c(context);
                break;
            case MSG_TYPE_ADVERTISE:
                handler = new a(context);
                break;
            case MSG_TYPE_INNERBIND:
                handler = new e(this.context);
                break;
            case MSG_TYPE_ALARM_MESSAGE:
            case MSG_TYPE_ALARM_NOTIFICATION:
            case MSG_TYPE_ALARM_AD_NOTIFICATION:
                // The three alarm kinds are the only cases that log before building their object.
                com.baidu.android.pushservice.h.a.c(LOG_TAG, ">>> MSG_TYPE_ALARM msg_type : " + type);
                handler = new b(this.context);
                break;
            case MSG_TYPE_ULTRON_COMMAND:
                handler = new o(context);
                break;
            default:
                // Besides logging, the same unmatched-type text goes with the context to s.b, and
                // handler stays null.
                com.baidu.android.pushservice.h.a.e(LOG_TAG, ">>> Unknown msg_type : " + type);
                s.b(">>> Unknown msg_type : " + type, context);
        }

        return handler;
    }

}
