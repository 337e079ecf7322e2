/*
 * Holds mono 16-bit samples with their sampling rate and rescales them in place. attenuate
 * multiplies every sample, fadeIn ramps up the first 5% of a span and fadeOut ramps down its last
 * 10%, and fade runs both over the same span. The array reference is final but its contents
 * change, so every holder of the same array sees the result.
 */
package com.teltetro.tonegenerator;

public class AudioData {

    AudioData( short[] data, int samplingRate ) {
        m_data = data;
        m_samplingRate = samplingRate;
    }

    double getDuration() {
        return (double)m_data.length / m_samplingRate;
    }

    int getDataLength( double duration ) {
        // The result is clamped to the array, so asking 2.0 s at 48000 Hz of a 60000-sample buffer
        // gives 60000, not 96000.
        return Math.min((int)(duration * m_samplingRate), m_data.length);
    }

    void attenuate( double amount ) {
        for( int i = 0; i < m_data.length; ++i )
            m_data[ i ] = (short)(amount * m_data[ i ]);
    }

    void fade() {
        fade( m_data.length );
    }

    void fade( int length ) {
        fadeIn( length );
        fadeOut( length );
    }

    void fadeIn() {
        fadeIn( m_data.length );
    }

    void fadeIn( int length ) {
        // For example, 16001 samples give fadeLength 800, and the factor climbs 1/800, 2/800 … up
        // to 1.0. A span under 20 samples gives 0, so the loop does nothing.
        int fadeLength = (int)(Math.min(length, m_data.length) * 0.05);
        double fadeStep = 1.0 / fadeLength;
        double factor = 0.0;
        for( int i = 0; i < fadeLength; ++i ) {
            factor += fadeStep;
            if( factor > 1.0 )
                factor = 1.0;
            m_data[ i ] = (short)(factor * m_data[ i ]);
        }
    }

    void fadeOut() {
        fadeOut( m_data.length );
    }

    void fadeOut( int length ) {
        length = Math.min( length, m_data.length );
        // At least one sample is faded. For example, length 16001 gives 1600 samples, indices
        // 14401 to 16000, and the factor falls to about 0 at the last one; the clamp stops
        // rounding from making it negative.
        int fadeLength = Math.max(1, (int) (length * 0.10));
        double fadeStep = 1.0 / fadeLength;
        double factor = 1.0;
        for( int i = length - fadeLength; i < length; ++i ) {
            factor -= fadeStep;
            if( factor < 0.0 )
                factor = 0.0;
            m_data[ i ] = (short)(factor * m_data[ i ]);
        }
    }

    final short[] m_data;
    final int m_samplingRate;
}
