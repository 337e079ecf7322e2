/*
 * A single-screen tone player: two spinners choose a waveform or instrument and a reference note,
 * and four buttons move a cent offset held only as signed text in a TextView. onClickPlayTone
 * builds an AudioDataNote through ToneGenerator, fades it and plays it once through a static
 * AudioTrack kept in m_at. Changing a selection or the offset, starting a new tone and destroying
 * the activity each release that track, so a stale tone stops. The three choices go into the
 * saved-state bundle and are read back in onCreate.
 */
package com.teltetro.tonegenerator;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        // Note spinner positions are offsets from NOTE_BOTTOM, so the default A4 is position 21 −
        // 4 = 17.
        int noteSelection = Note.A4.ordinal() - NOTE_BOTTOM.ordinal();
        int centOffset = 0;
        int instSelection = 0;
        if( savedInstanceState != null ) {
            // Keys missing from the bundle fall back to these defaults.
            instSelection = savedInstanceState.getInt( EXTRA_INST_SELECTION, 0 );
            noteSelection = savedInstanceState.getInt( EXTRA_NOTE_SELECTION, noteSelection );
            centOffset = savedInstanceState.getInt( EXTRA_CENT_OFFSET, 0 );
        }

        final Spinner instrument = findViewById(R.id.instrument);

        // Positions below WaveForm.values().length are read as waveforms and later ones as
        // Instrument ordinals in onClickPlayTone. This array must therefore list both enums in
        // their declaration order.
        String[] tones = {
            ToneGenerator.WaveForm.WAVE_FORM_SINE.m_name,
            ToneGenerator.WaveForm.WAVE_FORM_TRIANGLE.m_name,
            ToneGenerator.WaveForm.WAVE_FORM_SQUARE.m_name,
            ToneGenerator.WaveForm.WAVE_FORM_SAWTOOTH.m_name,
            ToneGenerator.Instrument.INSTRUMENT_P515_CFX.m_name,
            ToneGenerator.Instrument.INSTRUMENT_KAMAKA_HF2.m_name,
            ToneGenerator.Instrument.INSTRUMENT_P515_NYLON.m_name,
            ToneGenerator.Instrument.INSTRUMENT_P515_STEEL.m_name,
            ToneGenerator.Instrument.INSTRUMENT_P515_DXB.m_name
        };

        ArrayAdapter instrumentAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, tones);
        instrument.setAdapter(instrumentAdapter);
        instrument.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // m_at stays non-null after release, so later releases act on the same track
                // object.
                if( m_at != null )
                    m_at.release();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if( m_at != null )
                    m_at.release();
            }
        });
        // Any listener call this triggers only releases m_at, which is still null in a new
        // activity.
        instrument.setSelection( instSelection, true );

        final Spinner refNote = findViewById(R.id.ref_note);

        // With E3 at ordinal 4 and C5 at ordinal 24, this gives 21 entries.
        String[] music_notes = new String[NOTE_TOP.ordinal() - NOTE_BOTTOM.ordinal() + 1];
        for( int i = 0; i < music_notes.length; ++i )
            music_notes[ i ] = Note.values()[NOTE_BOTTOM.ordinal() + i].m_name;

        ArrayAdapter noteAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, music_notes);
        refNote.setAdapter(noteAdapter);
        refNote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if( m_at != null )
                    m_at.release();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if( m_at != null )
                    m_at.release();
            }
        });
        refNote.setSelection( noteSelection, true );

        ImageButton minus10 = findViewById( R.id.minus10 );
        ImageButton minus1 = findViewById( R.id.minus1 );
        ImageButton plus1 = findViewById( R.id.plus1 );
        ImageButton plus10 = findViewById( R.id.plus10 );

        // Each button shifts the offset by its own step, through the same clamp.
        minus10.setOnClickListener(v -> onClickCentOffset( -10 ));
        minus1.setOnClickListener(v -> onClickCentOffset( -1 ));
        plus1.setOnClickListener(v -> onClickCentOffset( +1 ));
        plus10.setOnClickListener(v -> onClickCentOffset( +10 ));

        TextView centOffsetText = findViewById( R.id.cent_offset );
        // A restored positive offset gets its '+' as in onClickCentOffset. Integer.parseInt accepts
        // both forms.
        centOffsetText.setText( (centOffset > 0 ? "+" : "" ) + Integer.toString( centOffset ) );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( m_at != null )
            m_at.release();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        final Spinner instrument = findViewById(R.id.instrument);
        final Spinner refNote = findViewById(R.id.ref_note);
        TextView centOffset = findViewById( R.id.cent_offset );
        // The text is always a signed integer written by onCreate or onClickCentOffset, so it
        // parses back to the offset.
        int centOffsetInt = Integer.parseInt( centOffset.getText().toString() );
        outState.putInt( EXTRA_INST_SELECTION, instrument.getSelectedItemPosition() );
        outState.putInt( EXTRA_NOTE_SELECTION, refNote.getSelectedItemPosition() );
        outState.putInt( EXTRA_CENT_OFFSET, centOffsetInt );
    }

    private void onClickCentOffset( int increment ) {
        final int MAX_CENT_OFFSET = 100;
        final int MIN_CENT_OFFSET = -100;

        TextView centOffset = findViewById( R.id.cent_offset );
        int centOffsetInt = Integer.parseInt( centOffset.getText().toString() );
        // The offset is clamped to ±100. For example, +95 plus 10 gives +100, and a further +10
        // leaves it unchanged, so the track is not released and the text is not rewritten.
        int newCentOffset = Math.max( MIN_CENT_OFFSET, Math.min(MAX_CENT_OFFSET, centOffsetInt  + increment) );
        if( newCentOffset != centOffsetInt ){
            if( m_at != null )
                m_at.release();
            centOffset.setText( (newCentOffset > 0 ? "+" : "" ) + Integer.toString( newCentOffset ) );
        }
    }

    public void onClickPlayTone( View view ) {

        final Spinner instrument = findViewById(R.id.instrument);
        final Spinner refNote = findViewById(R.id.ref_note);
        final TextView centOffset = findViewById( R.id.cent_offset );
        int selectedTone = instrument.getSelectedItemPosition();
        int selectedNote = refNote.getSelectedItemPosition();
        // Converts the spinner position back to a Note using the same NOTE_BOTTOM offset as the
        // labels.
        Note note = Note.values()[NOTE_BOTTOM.ordinal() + selectedNote];

        int centOffsetInt = Integer.parseInt( centOffset.getText().toString() );

        AudioDataNote audioData;
        int length;

        // Releases the previous track before a new one is built, so two tones never overlap.
        if( m_at != null )
            m_at.release();

        if( selectedTone < ToneGenerator.WaveForm.values().length ) {
            // At 8000 Hz for 2.0 s this gives 16001 samples. The whole buffer is faded in here and
            // faded out below.
            audioData = ToneGenerator.wave( ToneGenerator.WaveForm.values()[selectedTone], note, centOffsetInt,8000, 2.0 );
            length = audioData.m_data.length;
            audioData.fadeIn( length );
        }
        else {
            // For example, spinner position 6 minus 4 waveforms gives Instrument index 2,
            // INSTRUMENT_P515_NYLON.
            ToneGenerator.Instrument inst = ToneGenerator.Instrument.values()[selectedTone - ToneGenerator.WaveForm.values().length];
            audioData = ToneGenerator.instrument( getAssets(), inst, note, centOffsetInt );
            // getDataLength uses the retuned rate that the track also plays at, so this is always
            // 2 s of sound or the whole recording if shorter.
            length = audioData.getDataLength( 2.0 );
        }
        // Fades over the played length, so the ramp ends at the last sample written rather than at
        // the end of the recording.
        audioData.fadeOut( length );

        Log.d( "CHECKPOINT", "Play freq = " + note.getFrequency( centOffsetInt ) );

        // In static mode the buffer must hold every sample up front: 2 bytes per mono 16-bit
        // sample times length. The retuned sampling rate is what sets the pitch.
        m_at = new AudioTrack.Builder()
                .setAudioAttributes( new AudioAttributes.Builder()
                        .setUsage( AudioAttributes.USAGE_MEDIA )
                        .setContentType( AudioAttributes.CONTENT_TYPE_MUSIC )
                        .build())
                .setAudioFormat( new AudioFormat.Builder()
                        .setEncoding( AudioFormat.ENCODING_PCM_16BIT )
                        .setSampleRate( audioData.m_samplingRate )
                        .setChannelMask( AudioFormat.CHANNEL_OUT_MONO )
                        .build())
                .setBufferSizeInBytes( 2 * length )
                .setTransferMode( AudioTrack.MODE_STATIC )
                .build();

        // The data is written before play, as static mode plays only what the buffer already
        // holds.
        m_at.write( audioData.m_data, 0, length );
        m_at.play();
    }

    private AudioTrack m_at = null;

    private static final String EXTRA_INST_SELECTION = "com.teltetro.tonegenerator.MainActivity.INST_SELECTION";
    private static final String EXTRA_NOTE_SELECTION = "com.teltetro.tonegenerator.MainActivity.NOTE_SELECTION";
    private static final String EXTRA_CENT_OFFSET = "com.teltetro.tonegenerator.MainActivity.CENT_OFFSET";
    /**
     * These two bounds fix the range and labels of the note spinner.
     */
    private static final Note NOTE_BOTTOM = Note.E3;
    private static final Note NOTE_TOP = Note.C5;
}
