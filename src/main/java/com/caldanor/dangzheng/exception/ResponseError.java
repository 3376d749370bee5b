/*
 * Maps response codes to user-facing messages and shows the matching one as a short toast; the
 * constructor seeds fixed codes, and addErrorMsg can add or override them.
 */
package com.caldanor.dangzheng.exception;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

public class ResponseError {
	private Context context;
	private  HashMap<String,String> map; 
	
	public ResponseError(Context context){
		this.context = context;
		map = new HashMap<String, String>();
		map.put("00", "成功");
		map.put("11", "读取xml失败");
		map.put("12", "服务器端数据操作失败");
		map.put("13", "用户名或密码错误");
		map.put("14", "其他错误");
		map.put("404", "网络连接错误，请检查网络连接");
	}
	
	
	public void addErrorMsg(String key,String value){
		map.put(key, value);
	}
	
	public void showResponseError(String erroCode){
		String msg = map.get(erroCode);
		// A code with no entry and one mapped to an empty message both fall back to a generic
		// network message.
		if(msg==null||msg.equals("")){
			msg = "网络异常";
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
