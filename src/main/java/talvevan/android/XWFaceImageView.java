package talvevan.android;

import android.content.Context;
import android.widget.ImageView;

public class XWFaceImageView extends ImageView
{
	public int resid;
	
	public XWFaceImageView(Context context)
	{
		super(context);
	}
}
