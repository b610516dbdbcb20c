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
     * Set by newIntent rather than carried in the intent, so every instance reads whichever
     * message was passed last.
     */
    static String defaultMessage;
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
        SendAnpiCheckActivity.defaultMessage = defaultMessage;
        return intent;
    }
    /**
     * Returns the shared static value, not anything taken from this activity's intent.
     */
    public String getDefaultMessage(){
        return defaultMessage;
    }
}
