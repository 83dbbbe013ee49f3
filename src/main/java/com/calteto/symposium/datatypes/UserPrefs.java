/*
 * Declares the values kept in shared preferences; AndroidAnnotations generates the accessor class
 * from these methods, and the UNIQUE scope stores them in one file for the whole app.
 */
package com.calteto.symposium.datatypes;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface UserPrefs {

    //#####################################################
    //## SESSION
    //#####################################################
    String userToken();
    String fullName();
    int userId();

    //#####################################################
    //## SETTINGS
    //#####################################################
    String systemLanguage();
    String languageValidation();
    /**
     * Both notification switches read as true until a value is stored; the other entries fall back
     * to the library defaults.
     */
    @DefaultBoolean(true) boolean globalNotificationsEnabled();
    @DefaultBoolean(true) boolean eventNotificationsEnabled();
    boolean isPushRegister();
    String eventsToDelete();
    boolean isQRredaded();

}
