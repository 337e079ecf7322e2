/*
 * Tags sample data with the note and cent offset it sounds at, so the pitch can be moved by a
 * relative number of cents without touching the samples.
 */
package com.teltetro.tonegenerator;

public class AudioDataNote extends AudioData {

    AudioDataNote(short[] data, int samplingRate, Note note, int centOffset ) {
        super(data, samplingRate);
        m_note = note;
        m_centOffset = centOffset;
    }

    // Shifts the pitch by scaling the playback sampling rate; the samples are shared.
    AudioDataNote alterPitch( int centDeltaOffset ) {

        int centOffset = m_centOffset + centDeltaOffset;

        double oldFrequency = m_note.getFrequency(m_centOffset);
        double newFrequency = m_note.getFrequency(centOffset);
        // For example, +100 cents gives a ratio of 2^(100/1200) ≈ 1.0595, so 48000 Hz becomes
        // 50854 Hz after rounding.
        double ratio = newFrequency / oldFrequency;
        double newSamplingRate = ratio * m_samplingRate;

        return new AudioDataNote(m_data, (int)(newSamplingRate + 0.5), m_note, centOffset );
    }

    final Note m_note;
    final int m_centOffset;
}
