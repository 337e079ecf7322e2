/*
 * Plain JUnit tests, without Android, of the sound arithmetic. They cover note frequencies and
 * cent differences, generated waveform lengths and sample values, fade ramps, length capping, and
 * pitch shifting through the sampling rate.
 */
package com.teltetro.tonegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;

public class ToneGeneratorTest {

    @Test
    public void noteFrequenciesAndCentDifferences() {
        // The frequency is 440·2^(cents/1200) relative to A4: 1200 cents doubles A4 to 880 Hz, and
        // C5, 300 cents up, gives 440·2^0.25 ≈ 523.251.
        assertEquals( 440.0, Note.A4.getFrequency( 0 ), 1e-9 );
        assertEquals( 523.251, Note.C5.getFrequency( 0 ), 1e-3 );
        assertEquals( 880.0, Note.A4.getFrequency( 1200 ), 1e-9 );
        assertEquals( 164.814, Note.E3.getFrequency( 0 ), 1e-3 );
        assertEquals( 300, Note.C5.getCentDiff( Note.A4 ) );
        assertEquals( -1700, Note.E3.getCentDiff( Note.A4 ) );
    }

    @Test
    public void waveShapesAndSampleCount() {
        // 3520 Hz is eight samples a cycle of A4: samples 1 and 5 lie at phases 1/8 and 5/8.
        double[][] expected = { { 0.7071, -0.7071 }, { 0.5, -0.5 }, { 1.0, -1.0 }, { 0.125, 0.625 } };
        for( ToneGenerator.WaveForm waveForm : ToneGenerator.WaveForm.values() ) {
            AudioDataNote wave = ToneGenerator.wave( waveForm, Note.A4, 0, 3520, 0.5 );
            // 1761 = 3520 Hz × 0.5 s + 1. Sample values are compared as fractions of 32767, within
            // 2.
            assertEquals( 1761, wave.m_data.length );
            assertEquals( 3520, wave.m_samplingRate );
            assertEquals( waveForm.m_name, expected[ waveForm.ordinal() ][ 0 ] * 32767, wave.m_data[ 1 ], 2 );
            assertEquals( waveForm.m_name, expected[ waveForm.ordinal() ][ 1 ] * 32767, wave.m_data[ 5 ], 2 );
        }
    }

    @Test
    public void fadesCoverTheirSpanAndEndAtZero() {
        AudioData audio = filled( 100 );
        audio.fadeIn( 100 );
        assertEquals( 200, audio.m_data[ 0 ] );
        assertEquals( 1000, audio.m_data[ 5 ] );
        // fadeOut(50) ramps inside the first 50 samples: index 44 keeps 1000, 45 drops to 800, 49
        // reaches 0, and 50 is untouched.
        audio.fadeOut( 50 );
        assertEquals( 1000, audio.m_data[ 44 ] );
        assertEquals( 800, audio.m_data[ 45 ] );
        assertEquals( 0, audio.m_data[ 49 ] );
        assertEquals( 1000, audio.m_data[ 50 ] );

        // With 19 samples, fadeIn leaves sample 0 at 1000, and fadeOut(100), which is longer than
        // the data, still ends the data at zero.
        AudioData shortAudio = filled( 19 );
        shortAudio.fadeIn( 19 );
        shortAudio.fadeOut( 100 );
        assertEquals( 1000, shortAudio.m_data[ 0 ] );
        assertEquals( 0, shortAudio.m_data[ 18 ] );
    }

    @Test
    public void dataLengthIsCappedByTheSamples() {
        // 2 s at 10 Hz is 20 samples. 20 s would be 200 samples, which is capped at the 100
        // stored.
        assertEquals( 20, new AudioData( new short[ 100 ], 10 ).getDataLength( 2.0 ) );
        assertEquals( 100, new AudioData( new short[ 100 ], 10 ).getDataLength( 20.0 ) );
    }

    @Test
    public void alterPitchAddsToTheCurrentOffset() {
        AudioDataNote a4 = new AudioDataNote( new short[ 10 ], 48000, Note.A4, 0 );
        AudioDataNote up = a4.alterPitch( 100 );
        // 48000·2^(100/1200) ≈ 50854. A second +100 gives 200 cents in total, and 48000·2^(1/6) ≈
        // 53878. The sample array is shared rather than copied.
        assertEquals( 50854, up.m_samplingRate );
        AudioDataNote upAgain = up.alterPitch( 100 );
        assertEquals( 200, upAgain.m_centOffset );
        assertEquals( 53878, upAgain.m_samplingRate, 1 );
        assertSame( a4.m_data, upAgain.m_data );
    }

    private static AudioData filled( int length ) {
        short[] data = new short[ length ];
        Arrays.fill( data, (short) 1000 );
        return new AudioData( data, 8000 );
    }
}
