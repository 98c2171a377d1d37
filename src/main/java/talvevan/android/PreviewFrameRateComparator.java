package talvevan.android;

import java.util.Comparator;

public class PreviewFrameRateComparator implements Comparator
{
      public PreviewFrameRateComparator(){}
      
      public int compare(Object obj1, Object obj2)
      {
            int theValue = 0;
            theValue = ((Integer) obj1).intValue() - ((Integer) obj2).intValue();
            return theValue;
      }
}
