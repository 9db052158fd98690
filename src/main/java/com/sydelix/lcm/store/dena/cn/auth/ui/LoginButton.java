/*
 * Base view for one login option. It inflates a shared icon-and-text layout, fills it from the
 * subclass's getIconDrawable and getText, and registers itself as its own click listener.
 * Subclasses implement onClick and can use mActivity and onGetCredential to start their login. The
 * picker dialog creates them by reflection through the Activity-only constructor and sets the
 * callback afterwards.
 */
package com.sydelix.lcm.store.dena.cn.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelix.lcm.store.dena.cn.OnGetCredential;
import com.sydelix.lcm.store.dena.cn.utils.LCMResource;

public abstract class LoginButton extends LinearLayout implements View.OnClickListener {

    public Activity mActivity;
    public OnGetCredential onGetCredential;
    public LCMResource R;

    private LayoutInflater inflater;
    private ImageView imageView;
    private TextView textView;

    public abstract String getText();

    public abstract Drawable getIconDrawable();

    /**
     * Chains to the one-argument constructor, so the view is built and the click listener set
     * before the callback is stored.
     */
    public LoginButton(Activity activity, OnGetCredential onGetCredential) {
        this(activity);
        this.onGetCredential = onGetCredential;
    }

    /**
     * initView runs inside this constructor, so getText and getIconDrawable are called before a
     * subclass's own field initializers have run; their implementations must not rely on those
     * fields. onGetCredential stays null until setOnGetCredential is called.
     */
    public LoginButton(Activity activity) {
        super(activity);
        this.mActivity = activity;
        initView();
        setOnClickListener(this);
    }

    public void setOnGetCredential(OnGetCredential onGetCredential) {
        this.onGetCredential = onGetCredential;
    }

    public void initView() {
        R = LCMResource.getInstance(getContext());
        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this LinearLayout as root, so the icon and text views become its children
        // and can be found with findViewById below.
        inflater.inflate(R.getLayoutForId("dena_store_cn_auth_login_button_layout"), this);
        imageView = (ImageView) findViewById(R.getId("dena_store_cn_auth_login_button_icon"));
        textView = (TextView) findViewById(R.getId("dena_store_cn_auth_login_button_text"));

        // The icon is set as the image view's background, not as its image source.
        imageView.setBackgroundDrawable(getIconDrawable());
        textView.setText(getText());
    }

}
