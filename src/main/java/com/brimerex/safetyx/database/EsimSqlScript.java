/*
 * Supplies the SQL for the app's local database: create statements for seven tables, their names,
 * and empty results for alters, views and column sets. getCreateTable and getTableNames list the
 * same tables in the same order, so a new table belongs in both. updateDescription is a separate
 * static helper that writes one session column through a Skull handle.
 */
package com.brimerex.safetyx.database;

import android.content.ContentValues;

import com.brimerex.safetyx.util.LogUtil;
import com.elrator.core.Skull;
import com.elrator.core.SqlScriptUtil;

import java.util.ArrayList;
import java.util.List;

public class EsimSqlScript implements SqlScriptUtil {

    @Override
    public List<String> getAlterTable() {
        // Returns an empty list, so no existing table is altered through this script.
        return new ArrayList<String>();
    }

    @Override
    public List<String> getCreateTable() {
        // Each builder returns one complete statement. All but the travel table use plain CREATE
        // TABLE, so running them against a database that already has that table makes the
        // statement fail.
        List<String> sqlList = new ArrayList<String>();
        sqlList.add(createFriendTable());
        sqlList.add(createSessionTable());
        sqlList.add(createMemberTable());
        sqlList.add(createMessageTable());
        sqlList.add(createRecordAudioTable());
        sqlList.add(createCallLogsTable());
        sqlList.add(createTravelRecordTable());
        return sqlList;
    }

    @Override
    public List<String> getCreateView() {
        return new ArrayList<String>();
    }

    @Override
    public String[] getTableNames() {
        return new String[]{
                "esim_Friend", "esim_session", "esim_member",
                "esim_message", "esim_record_audio", "esim_call_logs",
                "travel_record"};
    }

    @Override
    public String[][] getTablesColumns() {
        return new String[][]{};
    }

    @Override
    public String[] getViewNames() {
        return new String[]{};
    }

    /**
     * 创建好友表
     */
    private String createFriendTable() {
        // f_userid is the key, so two friends with the same user id cannot both be stored; the
        // text columns default to empty strings, so inserts may leave them out.
        StringBuilder sb = new StringBuilder("CREATE TABLE esim_Friend( ");
        sb.append("[f_userid]  nvarchar(50) PRIMARY KEY NOT NULL, ");
        sb.append("[f_phone] [nvarchar](20)  NOT NULL  DEFAULT '', ");
        sb.append("[f_nickname] [nvarchar](20)  NOT NULL  DEFAULT '', ");
        sb.append("[f_signature] [nvarchar](20)  NOT NULL  DEFAULT '', ");
        sb.append("[f_address] [nvarchar](20)  NOT NULL  DEFAULT '', ");
        sb.append("[f_fromin] [nvarchar](20)  NOT NULL  DEFAULT '', ");
        sb.append("[gpNewPrice] [float] NULL DEFAULT 0" + " )");
        return sb.toString();
    }

    /**
     * 创建会话列表
     */
    private String createSessionTable() {
        StringBuilder sb = new StringBuilder(
                "CREATE TABLE esim_session( ");
        // The local id autoincrements, while imsessionId is a separate required column with no
        // unique constraint, so several rows may share one session id.
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL," + "[imsessionId]  int  NOT NULL, ");
        sb.append("[imsessionType] [int]   DEFAULT 0, ");
        sb.append("[ownerId] [int]  NOT NULL  DEFAULT 0, ");
        sb.append("[imsessionMd5] [nvarchar](64)   DEFAULT '', ");
        sb.append("[titleCaption] [nvarchar](50)   DEFAULT '', ");
        sb.append("[imDescription] [nvarchar](250)   DEFAULT '', ");
        sb.append("[heads] [nvarchar](400)   DEFAULT '', ");
        sb.append("[createtime] datetime  " + " )");
        return sb.toString();
    }

    /**
     * 创建会员表
     */
    private String createMemberTable() {
        StringBuilder sb = new StringBuilder(
                "CREATE TABLE esim_member( ");
        // memberId, imsessionId, userId and createtime are required and have no default, so an
        // insert that lacks any of them is rejected.
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL," + "[memberId] int  NOT NULL, ");
        sb.append("[imsessionId] int  NOT NULL  , ");
        sb.append("[userId] int  NOT NULL  , ");
        sb.append("[userName] [nvarchar](40)  NOT NULL  DEFAULT '', ");
        sb.append("[memberAttr] [nvarchar](30)  NOT NULL  DEFAULT '', ");
        sb.append("[memberType] int   , ");
        sb.append("[createtime] datetime  NOT NULL  " + " )");
        return sb.toString();
    }

    /**
     * 创建消息表
     */
    private String createMessageTable() {
        StringBuilder sb = new StringBuilder(
                "CREATE TABLE esim_message( ");
        // SessionQueries lists sessions by imSessionId and createtime.
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL," + "[messageId]  int , ");
        sb.append("[senderId]  int  , ");
        sb.append("[sender_name] [nvarchar](50)  NOT NULL  DEFAULT '', ");
        // The NOT NULL DEFAULT '' pattern here and below lets inserts leave these text columns
        // out.
        sb.append("[sender_mobile] [nvarchar](12)  NOT NULL  DEFAULT '', ");
        sb.append("[imSessionId]  int  , ");
        sb.append("[messageType]  int  , ");
        sb.append("[imCharset] [nvarchar](10)  NOT NULL  DEFAULT 'UTF-8', ");
        sb.append("[imContent] [nvarchar](500)  NOT NULL  DEFAULT '', ");
        sb.append("[createtime] datetime  " + " )");
        return sb.toString();
    }

    /**
     * 创建录音文件表
     */
    private String createRecordAudioTable() {
        LogUtil.logInfo("================getCreateRecordTable===================");
        StringBuilder sb = new StringBuilder("CREATE TABLE esim_record_audio(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL,");//id
        sb.append("[uid] integer NOT NULL ,");//用户电话
        sb.append("[audio_url] VARCHAR(250) NOT NULL ,");//音频url地址
        sb.append("[record_time] datetime NOT NULL ,");//录音时间
        sb.append("[record_long] integer NOT NULL ,");//录音时长
        sb.append("[call_type] integer  ,");//呼入呼出类型
        sb.append("[avatar] VARCHAR(250) DEFAULT '' ,");//用户或朋友头像
        sb.append("[caller] VARCHAR(12) DEFAULT '' ,");//拨打电话号码
        sb.append("[called] VARCHAR(12) DEFAULT '' ,");//被打电话号码
        sb.append("[contact_name] VARCHAR(40) DEFAULT '' ");//联系人昵称
        sb.append(")");
        return sb.toString();
    }

    /**
     * 创建通话记录表
     */
    private String createCallLogsTable() {
        LogUtil.logInfo("================getCreateCallLogsTable===================");
        StringBuilder sb = new StringBuilder("CREATE TABLE esim_call_logs(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL,");//id
        sb.append("[billid] integer NOT NULL ,");//记录id
        sb.append("[direction] VARCHAR(10) NOT NULL ,");//呼入呼出类型
        sb.append("[number] VARCHAR(20) DEFAULT '' ,");//拨打电话号码
        sb.append("[starttime] datetime  NOT NULL ,");//通话开始时间
        sb.append("[stoptime] datetime   ,");//结束时间
        sb.append("[billtime] integer DEFAULT 0 ,");//通话时长
        sb.append("[contact_name] VARCHAR(40) DEFAULT '' ");//联系人昵称
        sb.append(")");
        return sb.toString();
    }

    //更新session
    public static void updateDescription(Skull skull, String imDescription, int imsessionId) {
        // Sets imDescription on every session row whose imsessionId matches; the id is bound as
        // text, so 42 becomes "42".
        ContentValues v = new ContentValues();
        v.put("imDescription", imDescription);
        int u = skull.update("esim_session", v, " imsessionId = ?", new String[]{imsessionId + ""});
        LogUtil.logInfo("====updateDescription====updateResult:" + u);

    }

    /**
     * 创建表travel_record
     */
    private String createTravelRecordTable() {
        // Unlike the other statements this one uses if not exists, so it is skipped instead of
        // failing when travel_record is already there.
        return "create table if not exists travel_record(id integer primary key,userid INT,stratpoint STRING,endpoint STRING,pathline STRING,distance STRING,duration STRING,averagespeed STRING,city STRING,date STRING);";
    }
}
