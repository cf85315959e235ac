package com.brimerex.safetyx.database;

/**
 * Shared SQL for building the session list.
 */
public class SessionQueries {
    /**
     * Gives one row per session with its latest createtime, newest first.
     */
    public static final String SESSION_LIST_SQL =
            "select imSessionId,max(createtime) as createtime" +
                    " from esim_message group by imSessionId order by createtime desc";
}
