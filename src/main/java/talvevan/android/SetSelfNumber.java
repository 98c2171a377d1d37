package talvevan.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ydx.android.R;

public class SetSelfNumber extends Activity implements View.OnClickListener
{
	   public EditText numinput;
	   public Button SetBtn;
	   
	   public void onCreate(Bundle savedInstanceState)
	   {
		   super.onCreate(savedInstanceState);
		   this.setContentView(R.layout.setselfnumber);
		   
		   numinput = (EditText)findViewById(R.id.setselfnumber_usernum);
		   SetBtn = (Button)findViewById(R.id.dosetselfnumber);
		   numinput.setMaxLines(1);
		   
		   String UsrNum = XWDataCenter.getSelfNumber();
		   numinput.setText(UsrNum);
		   
		   SetBtn.setOnClickListener(this);
	   }

	@Override
	public void onClick(View v) 
	{
		if(v == SetBtn)
		{
			String str = numinput.getText().toString();
			XWDataCenter.WriteSelfNumber(str);
			finish();
		}
	}
}
