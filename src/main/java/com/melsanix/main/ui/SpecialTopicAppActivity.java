/*
 * Shows one topic's app list. The Serializable "topic" extra fills two header texts and feeds a
 * SpecialTopicAppListManager, which builds the list. Image loading follows the activity's
 * visibility: it is refreshed in onResume and stopped in onPause.
 */
package com.melsanix.main.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.melsanix.main.R;
import com.melsanix.main.pojo.Topic;
import com.melsanix.main.ui.widgetmanager.SpecialTopicAppListManager;

public class SpecialTopicAppActivity extends BaseActivity
{

    private SpecialTopicAppListManager manager;
	
	Topic topic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_app);
		Bundle b=this.getIntent().getExtras();//得到传过来的bundle
		if(b != null)
		{
			topic = (Topic)b.getSerializable("topic");
			if(topic != null)
			{
				 TextView text=(TextView) this.findViewById(R.id.t_title);
				 text.setText(topic.getBrief());
				 
                TextView title = (TextView) this.findViewById( R.id.t_life );
                title.setText( topic.getTn() );
				 
				  // The manager is created only when a topic was passed, which is why the
				  // lifecycle callbacks null-check it.
				  manager=new SpecialTopicAppListManager(this,topic,downloadService);
				  manager.show();
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(manager != null)
		 manager.fireDataChangedAndLoadImage();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		if(manager != null)
		 manager.stopLoadImage();
	}

}
