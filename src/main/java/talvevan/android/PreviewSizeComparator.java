package talvevan.android;

import android.hardware.Camera;

import java.util.Comparator;

public class PreviewSizeComparator implements Comparator
{
      public PreviewSizeComparator(){}
      
      public int compare(Object obj1, Object obj2)
      {
            Camera.Size theSize1 = (Camera.Size) obj1;
            Camera.Size theSize2 = (Camera.Size) obj2;
            int theValue = 0;
            theValue = (theSize1.height * theSize1.width) - (theSize2.height * theSize2.width);
            return theValue;
      }
}
