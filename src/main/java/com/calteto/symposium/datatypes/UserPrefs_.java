package com.calteto.symposium.datatypes;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Each key equals its method name. Renaming a method changes the key, and values already stored
 * under the old name are no longer read.
 */
public final class UserPrefs_
    extends SharedPreferencesHelper
{

    public UserPrefs_(Context context) {
        // The file name and MODE_PRIVATE keep these values in one file that only this app can
        // read.
        super(context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE));
    }

    /**
     * Edits take effect only when the editor's apply() is called.
     */
    public UserPrefsEditor_ edit() {
        return new UserPrefsEditor_(getSharedPreferences());
    }

    public StringPrefField userToken() {
        // This returns "" when nothing has been stored.
        return stringField("userToken", "");
    }

    public StringPrefField fullName() {
        return stringField("fullName", "");
    }

    public IntPrefField userId() {
        // This returns 0 when no user id has been stored.
        return intField("userId", 0);
    }

    public StringPrefField systemLanguage() {
        return stringField("systemLanguage", "");
    }

    public StringPrefField languageValidation() {
        return stringField("languageValidation", "");
    }

    public BooleanPrefField globalNotificationsEnabled() {
        // This default must stay true to match @DefaultBoolean on the interface.
        return booleanField("globalNotificationsEnabled", true);
    }

    public BooleanPrefField eventNotificationsEnabled() {
        return booleanField("eventNotificationsEnabled", true);
    }

    public BooleanPrefField isPushRegister() {
        // This is false until the flag is written.
        return booleanField("isPushRegister", false);
    }

    public StringPrefField eventsToDelete() {
        return stringField("eventsToDelete", "");
    }

    public BooleanPrefField isQRredaded() {
        return booleanField("isQRredaded", false);
    }

    public static final class UserPrefsEditor_
        extends EditorHelper<UserPrefsEditor_>
    {

        /**
         * The constructor is package-private, so editors are obtained only through edit().
         */
        UserPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Editor keys must match the reader keys above, or values written here will not be read
         * back.
         */
        public StringPrefEditorField<UserPrefsEditor_> userToken() {
            return stringField("userToken");
        }

        public StringPrefEditorField<UserPrefsEditor_> fullName() {
            return stringField("fullName");
        }

        public IntPrefEditorField<UserPrefsEditor_> userId() {
            return intField("userId");
        }

        public StringPrefEditorField<UserPrefsEditor_> systemLanguage() {
            return stringField("systemLanguage");
        }

        public StringPrefEditorField<UserPrefsEditor_> languageValidation() {
            return stringField("languageValidation");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> globalNotificationsEnabled() {
            return booleanField("globalNotificationsEnabled");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> eventNotificationsEnabled() {
            return booleanField("eventNotificationsEnabled");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> isPushRegister() {
            return booleanField("isPushRegister");
        }

        public StringPrefEditorField<UserPrefsEditor_> eventsToDelete() {
            return stringField("eventsToDelete");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> isQRredaded() {
            return booleanField("isQRredaded");
        }

    }

}
