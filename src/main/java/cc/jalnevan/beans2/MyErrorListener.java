/*
 * Volley error listener that shows the error text as a short toast in the given activity, but only
 * while MyApp.DEVELOP is set; otherwise it does nothing.
 */
package cc.jalnevan.beans2;

import android.app.Activity;
import android.widget.Toast;

import cc.jalnevan.app.MyApp;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MyErrorListener implements Response.ErrorListener{
	private Activity activity;//父视图
	
	public MyErrorListener(Activity activity){
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if(MyApp.DEVELOP){
			Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
		}
	}

}
