package jp.fentaria.bcp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import java.util.List;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.util.Util;

public class SendAnpiCheckActivity extends BaseActivity{

    Spinner groupselector;

    /**
     * Intent extra key under which newIntent carries the default message, so each instance keeps
     * its own.
     */
    static final String EXTRA_DEFAULT_MESSAGE = "EXTRA_DEFAULT_MESSAGE";
    static List<String> groupList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionbarTitle(R.drawable.tab_groupsummary,"安否確認発動",false);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    static public Intent newIntent(Context context,String defaultMessage){
        Intent intent = new Intent(context, Util.annotation(SendAnpiCheckActivity.class));
        intent.putExtra(EXTRA_DEFAULT_MESSAGE, defaultMessage);
        return intent;
    }
    /**
     * Returns the message carried in this activity's intent.
     */
    public String getDefaultMessage(){
        return getIntent().getStringExtra(EXTRA_DEFAULT_MESSAGE);
    }
}
