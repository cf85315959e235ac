/*
 * Creates database handles from a SafetyDbConfig that carries the table-creation script, and
 * produces random UUID strings.
 */
package com.brimerex.safetyx.database;

import android.content.Context;

import com.elrator.core.Skull;

import java.util.UUID;

public class DbManager {

    public static Skull createSkull(Context context){
        EsimSqlScript sqlScript = new EsimSqlScript();
        return Skull.create(new SafetyDbConfig(context, sqlScript));
    }

    public static String newUuid(){
        return UUID.randomUUID().toString();
    }
}
