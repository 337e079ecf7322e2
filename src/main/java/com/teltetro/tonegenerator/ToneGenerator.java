/*
 * Builds AudioDataNote buffers in one of two ways. It can synthesise one of four periodic
 * waveforms at a note's frequency, or it can load a recorded instrument that is labelled as A4 and
 * retune it to the requested note by changing its playback rate. Synthesis feeds each sample's
 * phase within the cycle, in [0,1), through a WaveFunc and scales the result to 16 bits. The
 * instrument path reads the whole asset named in m_inst2filename into memory and returns null when
 * it cannot be opened or read.
 */
package com.teltetro.tonegenerator;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.HashMap;

// Instrument assets are raw 16-bit PCM files sampled at 48 kHz.
// The 16 bits are signed and little endian order.

public class ToneGenerator {

    enum WaveForm {
        WAVE_FORM_SINE("Sine"),
        WAVE_FORM_TRIANGLE("Triangle"),
        WAVE_FORM_SQUARE("Square"),
        WAVE_FORM_SAWTOOTH("Sawtooth");

        private WaveForm( String name ) {
            m_name = name;
        }
        final String m_name;
    }

    enum Instrument {
        INSTRUMENT_P515_CFX("Piano"),
        INSTRUMENT_KAMAKA_HF2("Ukulele"),
        INSTRUMENT_P515_NYLON("Classical guitar"),
        INSTRUMENT_P515_STEEL("Acoustic guitar"),
        INSTRUMENT_P515_DXB("Electric piano");

        private Instrument( String name ) {
            m_name = name;
        }
        final String m_name;
    }

    static AudioDataNote wave( WaveForm waveform, Note note, int centOffset, int samplingRate, double duration ) {

        WaveFunc func;

        switch( waveform ) {
            default: return null;
            case WAVE_FORM_SINE: func = d -> Math.sin( 2 * Math.PI * d ); break;
            case WAVE_FORM_TRIANGLE: func = d -> triangle( d ); break;
            case WAVE_FORM_SQUARE: func = d -> square( d ); break;
            case WAVE_FORM_SAWTOOTH: func = d -> sawtooth( d ); break;
        }

        // The extra sample includes the endpoint, so 8000 Hz for 2.0 s gives 16001 samples.
        int numSamples = (int)(samplingRate * duration) + 1;
        short[] data = new short[ numSamples ];
        double freq = note.getFrequency( centOffset );
        double cycle = 1.0 / freq;
        double timeStep = 1.0 / samplingRate;

        for( int i = 0; i < data.length; ++i ) {
            double t = i * timeStep;
            // For example, 440 Hz has a cycle of about 2.273 ms, so sample 10 at 8000 Hz (1.25 ms)
            // has phase 0.55.
            double phase = (t % cycle) / cycle;
            double sample = func.compute( phase );
            // 32767 maps +1.0 to the largest short, and −1.0 becomes −32767.
            data[ i ] = (short)(sample * 32767);
        }

        return new AudioDataNote(data, samplingRate, note, centOffset );
    }

    static AudioDataNote instrument( AssetManager assets, Instrument tone, Note note, int centOffset ) {

        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        String filename = m_inst2filename.get( tone );
        InputStream inputStream;
        try {
            inputStream = assets.open( filename );
        }
        catch( IOException ex ) {
            return null;
        }

        // The try-with-resources closes the stream whether reading finishes or fails.
        try(inputStream) {
            byte[] buf = new byte[16384];
            int nread;
            while( (nread = inputStream.read( buf )) >= 0 )
                bo.write( buf, 0, nread );
        }
        catch( IOException ex ) {
            return null;
        }

        ByteBuffer bb = ByteBuffer.wrap( bo.toByteArray() );
        bb.order( ByteOrder.LITTLE_ENDIAN );
        ShortBuffer sb = bb.asShortBuffer();
        // asShortBuffer pairs bytes, so an odd trailing byte is left out.
        short[] data = new short[ sb.limit() ];
        sb.get( data );

        int samplingRate = 48000;

        AudioDataNote ad = new AudioDataNote(data, samplingRate, Note.A4, 0 );

        // Retunes from A4 by the note's semitone distance plus the offset. For example, C5 at 0
        // cents is +300, a ratio of 2^0.25 ≈ 1.1892, so the rate becomes 57082 Hz.
        return ad.alterPitch( centOffset + note.getCentDiff( Note.A4 ) );
    }



    private interface WaveFunc {
        double compute( double d );
    }

    private static double sawtooth( double t ) {
        return t;
    }

    private static double square( double t ) {
        // Gives +1 for the first half of the cycle and −1 for the second.
        return (t < 0.5) ? 1.0 : -1.0;
    }

    private static double triangle( double t ) {
        // Runs 0 → 1 at phase 0.25, back to 0 at 0.5, −1 at 0.75, and 0 again as the phase
        // approaches 1.
        return (t < 0.25) ? (t * 4.0) :
               (t < 0.50) ? 1.0 - ((t - 0.25) * 4.0) :
               (t < 0.75) ? -((t - 0.50) * 4.0) : -(1.0 - ((t - 0.75) * 4.0));
    }


    /**
     * Maps each instrument to the asset file name that instrument() opens.
     */
    private final static HashMap<Instrument,String> m_inst2filename;

    static {
        m_inst2filename = new HashMap<Instrument,String>();
        m_inst2filename.put( Instrument.INSTRUMENT_P515_CFX, "yacfx" );
        m_inst2filename.put( Instrument.INSTRUMENT_KAMAKA_HF2, "kahf2" );
        m_inst2filename.put( Instrument.INSTRUMENT_P515_NYLON, "yanyl" );
        m_inst2filename.put( Instrument.INSTRUMENT_P515_STEEL, "yaste" );
        m_inst2filename.put( Instrument.INSTRUMENT_P515_DXB, "yadxb" );
    }
}
