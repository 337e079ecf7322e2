/*
 * Chromatic equal-tempered notes from C3 to A5, each holding a display name and a frequency
 * computed from its ordinal. Ordinals are semitone steps, so cent distances and nearest-note
 * lookup are ordinal arithmetic in steps of 100 cents, and the declaration order must stay
 * chromatic.
 */
package com.teltetro.tonegenerator;

// A4 is 440 Hz

public enum Note {
    C3("C3"),
    C3Sharp("C3#"),
    D3("D3"),
    D3Sharp("D3#"),
    E3("E3"),
    F3("F3"),
    F3Sharp("F3#"),
    G3("G3"),
    G3Sharp("G3#"),
    A3("A3"),
    A3Sharp("A3#"),
    B3("B3"),
    C4("C4"),
    C4Sharp("C4#"),
    D4("D4"),
    D4Sharp("D4#"),
    E4("E4"),
    F4("F4"),
    F4Sharp("F4#"),
    G4("G4"),
    G4Sharp("G4#"),
    A4("A4"),
    A4Sharp("A4#"),
    B4("B4"),
    C5("C5"),
    C5Sharp("C5#"),
    D5("D5"),
    D5Sharp("D5#"),
    E5("E5"),
    F5("F5"),
    F5Sharp("F5#"),
    G5("G5"),
    G5Sharp("G5#"),
    A5("A5");


    double getFrequency( int centOffset ) {
        // For example, A4 at +100 cents gives 440·2^(100/1200) ≈ 466.16 Hz.
        return m_frequency * Math.pow(2.0, centOffset / 1200.0 );
    }

    int getCentDiff( Note ref ) {
        return 100 * (ordinal() - ref.ordinal());
    }

    Note getNearest( int centOffset ) {
        // Works on an absolute cent scale from C3. For example, A4 (2100) with −130 gives 1970,
        // index 19 (G4), and the remainder 70 > 50 rounds up to G4Sharp.
        centOffset += 100 * ordinal();
        if( centOffset < 0 )
            return Note.values()[0];
        int index = centOffset / 100;
        if( index >= Note.values().length )
            return Note.values()[Note.values().length - 1];
        if( centOffset - index * 100 > 50 )
            if( index + 1 < Note.values().length )
                index += 1;
        return Note.values()[index];
    }

    private Note( String name ) {
        m_name = name;
        // A4 has ordinal 21, so it gets exactly 440 Hz; C3 gets 440·2^(−21/12) ≈ 130.81 Hz.
        m_frequency = 440.0 * Math.pow(2.0, (ordinal() - 21.0) / 12.0);
    }

    final String m_name;
    final double m_frequency;
}
