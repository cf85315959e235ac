/*
 * Configures the safety.db database at version 2; the constructors differ only in the debug flag
 * and in whether a table script is attached.
 */
package com.brimerex.safetyx.database;

import android.content.Context;

import com.elrator.core.DbConfigI;

public class SafetyDbConfig extends DbConfigI {

    /**
     * Only this constructor attaches a script, and it always turns debug on; DbManager.createSkull
     * uses it.
     */
    public SafetyDbConfig(Context context, EsimSqlScript sqlScriptUtil){
        this.setContext(context);
        this.setDbName("safety.db");
        this.setDbVersion(2);
        this.setDebug(true);
        this.setSqlScriptUtil(sqlScriptUtil);
    }

    /**
     * No script is attached here, so this config carries no table definitions.
     */
    public SafetyDbConfig(Context context){
        this.setContext(context);
        this.setDbName("safety.db");
        this.setDbVersion(2);
        this.setDebug(false);
        this.setSqlScriptUtil(null);
    }

    public SafetyDbConfig(Context context, boolean isDebug){
        this.setContext(context);
        this.setDbName("safety.db");
        this.setDbVersion(2);
        this.setDebug(isDebug);
        this.setSqlScriptUtil(null);
    }
}
