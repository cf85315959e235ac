/*
 * Serializable row bean whose class annotation names the esim_record_audio table and whose field
 * annotations name one column each, the column matching the field name. Accessors only copy values
 * in and out, with no validation.
 */
package com.brimerex.safetyx.bean;

import com.elrator.core.annotation.sqlite.Id;
import com.elrator.core.annotation.sqlite.Property;
import com.elrator.core.annotation.sqlite.Table;

import java.io.Serializable;

@Table(name = "esim_record_audio")
public class RecordBean implements Serializable {

	@Id(column = "id")
	int id;
	@Property(column = "uid")
	int uid;
	@Property(column = "audio_url")
	String audio_url;
	@Property(column = "record_time")
	String record_time;
	@Property(column = "record_long")
	int record_long;
	@Property(column = "call_type")
	int call_type;
	@Property(column = "caller")
	String caller;
	@Property(column = "called")
	String called;


	public String getCalled() {
		return called;
	}

	public void setCalled(String called) {
		this.called = called;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}

	public String getRecord_time() {
		return record_time;
	}

	public void setRecord_time(String record_time) {
		this.record_time = record_time;
	}

	public int getRecord_long() {
		return record_long;
	}

	public void setRecord_long(int record_long) {
		this.record_long = record_long;
	}

	public int getCall_type() {
		return call_type;
	}

	public void setCall_type(int call_type) {
		this.call_type = call_type;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

}
