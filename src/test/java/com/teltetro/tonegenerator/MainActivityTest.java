/*
 * Robolectric tests that launch the app through its launch intent, drive it by clicking buttons
 * and selecting spinner entries, and check the shown labels and the AudioTrack objects the app
 * creates. A ShadowAudioTrack listener is registered before each test and removed after it. It
 * collects every written track and its PCM bytes in order, so lastTrack and written show what the
 * latest play produced. Each interaction idles the main looper so that posted work finishes before
 * the assertions run.
 */
package com.teltetro.tonegenerator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest {

    /**
     * Filled by the listener in write order, so tracks.get(i) pairs with written.get(i). JUnit
     * creates a new instance for each test, so each test starts with both lists empty.
     */
    private final List<AudioTrack> tracks = new ArrayList<>();
    private final List<byte[]> written = new ArrayList<>();
    /**
     * ShadowAudioTrack calls this for each audio write to any AudioTrack; the format argument is
     * not used.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = ( track, pcm, format ) -> {
        tracks.add( track );
        written.add( pcm );
    };
    private ActivityController<MainActivity> controller;

    @Before
    public void launch() {
        // Registered before the activity is built, so writes made during setup are captured too.
        ShadowAudioTrack.addAudioDataListener( listener );
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage( "com.teltetro.tonegenerator" );
        // Checks that the manifest's launcher entry points at MainActivity before the activity is
        // built from that intent.
        assertEquals( MainActivity.class.getName(), intent.getComponent().getClassName() );
        controller = Robolectric.buildActivity( MainActivity.class, intent ).setup();
    }

    @After
    public void removeListener() {
        // The listener set in ShadowAudioTrack is static, so a listener left registered would keep
        // filling a finished test's lists.
        ShadowAudioTrack.removeAudioDataListener( listener );
    }

    @Test
    public void startShowsInstrumentsNotesAndOffset() {
        Spinner instrument = controller.get().findViewById( R.id.instrument );
        String[] tones = new String[ instrument.getCount() ];
        for( int i = 0; i < tones.length; ++i )
            tones[ i ] = (String) instrument.getItemAtPosition( i );
        assertArrayEquals( new String[] { "Sine", "Triangle", "Square", "Sawtooth", "Piano", "Ukulele",
                "Classical guitar", "Acoustic guitar", "Electric piano" }, tones );
        assertEquals( "Sine", instrument.getSelectedItem() );
        Spinner refNote = controller.get().findViewById( R.id.ref_note );
        // E3 at 0, G3 at 3 and A4 at 17 fit one entry per semitone: E3 lies 1700 cents below A4,
        // and C5 at 20 lies 300 cents above it.
        assertEquals( 21, refNote.getCount() );
        assertEquals( "E3", refNote.getItemAtPosition( 0 ) );
        assertEquals( "C5", refNote.getItemAtPosition( 20 ) );
        assertEquals( 17, refNote.getSelectedItemPosition() );
        assertEquals( "A4", refNote.getSelectedItem() );
        assertEquals( "0", centOffset() );
        assertNotNull( controller.get().getSupportActionBar() );
        for( int id : new int[] { R.id.minus10, R.id.minus1, R.id.plus1, R.id.plus10, R.id.play } )
            assertNotNull( controller.get().findViewById( id ) );
    }

    @Test
    public void offsetButtonsStepWithinLimitsAndStopTheTone() {
        // Trace: +10 shows "+10", -1 gives "+9", -10 gives "-1", and +1 returns to "0". Non-zero
        // values carry a sign.
        click( R.id.plus10 );
        assertEquals( "+10", centOffset() );
        click( R.id.minus1 );
        assertEquals( "+9", centOffset() );
        click( R.id.minus10 );
        assertEquals( "-1", centOffset() );
        click( R.id.plus1 );
        assertEquals( "0", centOffset() );
        // Eleven +10 steps would reach +110, but the offset stops at +100.
        for( int i = 0; i < 11; ++i )
            click( R.id.plus10 );
        assertEquals( "+100", centOffset() );
        click( R.id.play );
        // At the +100 limit the click leaves the offset unchanged, and the tone keeps playing.
        click( R.id.plus10 );
        assertEquals( "+100", centOffset() );
        assertEquals( AudioTrack.PLAYSTATE_PLAYING, lastTrack().getPlayState() );
        // A step that does change the offset releases the playing track, which then reports
        // STATE_UNINITIALIZED.
        click( R.id.minus1 );
        assertEquals( "+99", centOffset() );
        assertEquals( AudioTrack.STATE_UNINITIALIZED, lastTrack().getState() );
    }

    @Test
    public void playMakesAFadedWaveformAndReleasesTheTrackBefore() {
        // A second play creates a new track and releases the first one.
        click( R.id.play );
        click( R.id.play );
        assertEquals( 2, tracks.size() );
        assertEquals( AudioTrack.STATE_UNINITIALIZED, tracks.get( 0 ).getState() );
        AudioTrack track = lastTrack();
        assertEquals( AudioTrack.PLAYSTATE_PLAYING, track.getPlayState() );
        assertEquals( 8000, track.getSampleRate() );
        assertEquals( AudioFormat.ENCODING_PCM_16BIT, track.getAudioFormat() );
        assertEquals( 1, track.getChannelCount() );
        // written.get(1) is the second play's data. 16001 samples is 2 s × 8000 Hz + 1, the same
        // count rule as 1761 = 0.5 s × 3520 Hz + 1 in ToneGeneratorTest.
        short[] samples = samples( written.get( 1 ) );
        assertEquals( 16001, samples.length );
        assertEquals( 0, samples[ 0 ] );
        assertEquals( 0, samples[ samples.length - 1 ] );
    }

    @Test
    public void playAnInstrumentAtTheNoteAndOffset() throws IOException {
        // Index 5 is Ukulele and index 20 is C5. The expected 57082 Hz is a fixed value, not
        // derived here.
        select( R.id.instrument, 5 );
        select( R.id.ref_note, 20 );
        click( R.id.play );
        assertEquals( 57082, lastTrack().getSampleRate() );
        short[] samples = samples( written.get( 0 ) );
        short[] asset;
        // The asset is decoded as raw little-endian 16-bit PCM, the same way as the written data.
        try( InputStream in = controller.get().getAssets().open( "kahf2" ) ) {
            asset = samples( in.readAllBytes() );
        }
        // The played data is the asset cut to at most two seconds at the track's rate. Sample 100
        // equals the asset, so it is not scaled there, and the last sample is zero.
        assertEquals( Math.min( asset.length, 2 * 57082 ), samples.length );
        assertEquals( asset[ 100 ], samples[ 100 ] );
        assertEquals( 0, samples[ samples.length - 1 ] );
    }

    @Test
    public void changingNoteOrInstrumentOrClosingStopsTheTone() {
        click( R.id.play );
        // Index 3 is G3. Changing the note, changing the instrument, or tearing down the activity
        // each release the track that is playing.
        select( R.id.ref_note, 3 );
        assertEquals( AudioTrack.STATE_UNINITIALIZED, lastTrack().getState() );
        click( R.id.play );
        select( R.id.instrument, 2 );
        assertEquals( AudioTrack.STATE_UNINITIALIZED, lastTrack().getState() );
        click( R.id.play );
        controller.pause().stop().destroy();
        assertEquals( AudioTrack.STATE_UNINITIALIZED, lastTrack().getState() );
    }

    @Test
    public void recreationKeepsTheChoice() {
        select( R.id.instrument, 6 );
        select( R.id.ref_note, 3 );
        click( R.id.plus10 );
        // recreate() saves the instance state and builds a new activity, so the reads below go to
        // the new instance.
        controller.recreate();
        assertEquals( "Classical guitar", ((Spinner) controller.get().findViewById( R.id.instrument )).getSelectedItem() );
        assertEquals( "G3", ((Spinner) controller.get().findViewById( R.id.ref_note )).getSelectedItem() );
        assertEquals( "+10", centOffset() );
    }

    private String centOffset() {
        return ((TextView) controller.get().findViewById( R.id.cent_offset )).getText().toString();
    }

    private void click( int id ) {
        controller.get().findViewById( id ).performClick();
        // Idling runs work posted to the main looper, such as spinner selection callbacks, before
        // the test reads any state.
        shadowOf( Looper.getMainLooper() ).idle();
    }

    private void select( int id, int position ) {
        ((Spinner) controller.get().findViewById( id )).setSelection( position );
        shadowOf( Looper.getMainLooper() ).idle();
    }

    private AudioTrack lastTrack() {
        // Throws IndexOutOfBoundsException if no track has been written yet.
        return tracks.get( tracks.size() - 1 );
    }

    private static short[] samples( byte[] pcm ) {
        // An odd trailing byte is dropped by the integer division.
        short[] samples = new short[ pcm.length / 2 ];
        for( int i = 0; i < samples.length; ++i )
            samples[ i ] = (short) ((pcm[ 2 * i ] & 0xFF) | (pcm[ 2 * i + 1 ] << 8));
        return samples;
    }
}
