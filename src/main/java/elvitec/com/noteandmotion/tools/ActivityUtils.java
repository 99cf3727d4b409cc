/*
 * Keeps a static stack of activities in the order they were added, so code can find the most
 * recent one or finish them all.
 */
package elvitec.com.noteandmotion.tools;

import android.app.Activity;

import java.util.Stack;

public class ActivityUtils {
    private static Stack<Activity> mActivityStack;

    public static void addActivity(Activity activity){
        if(mActivityStack == null){
            mActivityStack = new Stack<>();
        }
        mActivityStack.add(activity);
    }

    public static void removeActivity(Activity activity){
        if(activity != null){
            mActivityStack.remove(activity);
        }
    }

    public static Activity getTopActivity(){
        if(mActivityStack.isEmpty()){
            return null;
        }
        // The top is the last element added, since Stack is a Vector and add appends at the end.
        return mActivityStack.get(mActivityStack.size() - 1);
    }

    public static void removeAllActivity(){
        if(mActivityStack != null && mActivityStack.size() > 0){
            // Each activity is finished but left in the stack; entries leave it only through
            // removeActivity.
            for(Activity activity : mActivityStack){
                activity.finish();
            }
        }
    }
}
