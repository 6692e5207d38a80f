// Stand-in for the Umeng push SDK's UMessage (not served here): one pushed message, as handed to
// PushAgent.receive(). A non-null custom body makes it a custom message instead of a notification.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
	public String title;
	public String text;
	public String custom;
	public Map<String, String> extra = new HashMap<String, String>();
}
