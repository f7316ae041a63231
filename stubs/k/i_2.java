// Stand-in for okio.ByteString under its shrunk name (okio 1.x): it holds the real ByteString.
package k;

import okio.ByteString;

public final class i_2 {
    final ByteString byteString;

    public i_2(ByteString byteString) {
        this.byteString = byteString;
    }
}
