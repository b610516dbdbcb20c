/*
 * Exposes five values kept in an Android SharedPreferences file as typed fields. Reads go through
 * the accessors on UserPreference_, which return fields backed by the file with defaults of empty
 * text or false. Writes go through edit(), whose editor returns one field per key for chaining.
 * Both sides name the same key strings, so a key renamed on only one side would no longer match
 * what the other reads or writes.
 */
package jp.fentaria.bcp.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class UserPreference_
    extends SharedPreferencesHelper
{


    public UserPreference_(Context context) {
        // The file name is built from the context's class, so contexts of different classes open
        // different preference files; mode 0 is MODE_PRIVATE.
        super(context.getSharedPreferences((getLocalClassName(context)+ "_UserPreference"), 0));
    }

    public UserPreference_.UserPreferenceEditor_ edit() {
        return new UserPreference_.UserPreferenceEditor_(getSharedPreferences());
    }

    /**
     * Strips the package prefix only when the class name starts with the package followed by a
     * dot: package a.b with class a.b.ui.Main has packageLen 3 and charAt(3) is '.', giving
     * substring(4) = ui.Main, while a class outside the package keeps its full name.
     */
    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        int packageLen = packageName.length();
        if ((((className.length()> packageLen)&& className.startsWith(packageName))&& (className.charAt(packageLen) == '.'))) {
            return className.substring((packageLen + 1));
        }
        return className;
    }

    public StringPrefField gcmToken() {
        // An unset key reads as the empty string rather than null, and so do the other string
        // fields.
        return stringField("gcmToken", "");
    }

    public StringPrefField userId() {
        return stringField("userId", "");
    }

    public StringPrefField apiToken() {
        return stringField("apiToken", "");
    }

    public StringPrefField lastReplyIncidentId() {
        return stringField("lastReplyIncidentId", "");
    }

    public BooleanPrefField initialized() {
        // Reads false until true has been stored under this key.
        return booleanField("initialized", false);
    }

    /**
     * Editor returned by edit() over the same SharedPreferences; its key names must match those
     * used by the read accessors above.
     */
    public static final class UserPreferenceEditor_
        extends EditorHelper<UserPreference_.UserPreferenceEditor_>
    {


        UserPreferenceEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<UserPreference_.UserPreferenceEditor_> gcmToken() {
            return stringField("gcmToken");
        }

        public StringPrefEditorField<UserPreference_.UserPreferenceEditor_> userId() {
            return stringField("userId");
        }

        public StringPrefEditorField<UserPreference_.UserPreferenceEditor_> apiToken() {
            return stringField("apiToken");
        }

        public StringPrefEditorField<UserPreference_.UserPreferenceEditor_> lastReplyIncidentId() {
            return stringField("lastReplyIncidentId");
        }

        public BooleanPrefEditorField<UserPreference_.UserPreferenceEditor_> initialized() {
            return booleanField("initialized");
        }

    }

}
