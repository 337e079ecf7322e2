// Stand-in for the audio device under Robolectric, the app's host here. Robolectric's own
// ShadowAudioTrack takes byte[] writes only; this hands short[] writes on to it as little-endian
// PCM bytes, so a static track that was written to can play.

package com.teltetro.tonegenerator;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements( AudioTrack.class )
public class ShadowAudioTrackShorts extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short( short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking ) {
        ByteBuffer bytes = ByteBuffer.allocate( 2 * sizeInShorts ).order( ByteOrder.LITTLE_ENDIAN );
        bytes.asShortBuffer().put( audioData, offsetInShorts, sizeInShorts );
        return native_write_byte( bytes.array(), 0, bytes.capacity(), format, isBlocking ) / 2;
    }
}
