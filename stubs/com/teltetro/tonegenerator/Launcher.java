// Stand-in for the device's launcher and screen under Robolectric, the app's host here. It starts
// the activity that the manifest names for MAIN/LAUNCHER and prints what its named views show. With
// -Dtaps=plus10,ref_note=20,play,recreate it then, in turn, clicks a view, selects a list entry,
// or re-creates the activity (as a rotation does), printing the screen after each.

package com.teltetro.tonegenerator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Builds the launch activity with setup(), which takes it through create, start and resume. Each
 * tap name is looked up as an id resource, and the main looper is idled so posted work runs before
 * print walks the view tree depth-first.
 */
@RunWith( RobolectricTestRunner.class )
public class Launcher {

    @Test
    public void start() throws ClassNotFoundException {
        ShadowLog.stream = System.out;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage( RuntimeEnvironment.getApplication().getPackageName() );
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName( launch.getComponent().getClassName() ).asSubclass( Activity.class ), launch ).setup();
        print( controller.get().getWindow().getDecorView() );
        for( String tap : System.getProperty( "taps", "" ).split( "," ) ) {
            if( tap.isEmpty() )
                continue;
            Activity activity = controller.get();
            String[] parts = tap.split( "=" );
            View view = activity.findViewById( activity.getResources().getIdentifier( parts[ 0 ], "id", activity.getPackageName() ) );
            if( tap.equals( "recreate" ) )
                controller.recreate();
            else if( parts.length > 1 )
                ((Spinner) view).setSelection( Integer.parseInt( parts[ 1 ] ) );
            else
                view.performClick();
            shadowOf( Looper.getMainLooper() ).idle();
            System.out.println( "> " + tap );
            print( controller.get().getWindow().getDecorView() );
        }
    }

    private static void print( View view ) {
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName( view.getId() ) : "";
        if( view instanceof Spinner )
            System.out.println( name + ": " + ((Spinner) view).getSelectedItem() + " (" + ((Spinner) view).getCount() + " entries)" );
        else if( view instanceof TextView && view.getId() > 0 )
            System.out.println( name + ": " + ((TextView) view).getText() );
        else if( view instanceof ImageButton )
            System.out.println( name + ": [" + view.getContentDescription() + "]" );
        else if( view instanceof ViewGroup )
            for( int i = 0; i < ((ViewGroup) view).getChildCount(); ++i )
                print( ((ViewGroup) view).getChildAt( i ) );
    }
}
