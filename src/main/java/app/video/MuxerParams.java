/*
 * Records how the tracks of a source file map onto the output muxer, for one audio and one video
 * track. Each track has an extractor index and a muxer index, with -1 meaning unset; a track
 * counts as ready only when both indices are set. The buffer size starts at 1024 and only ever
 * grows, to the largest sample size reported.
 */
package app.video;

class MuxerParams {
    private int audioExtractorIndex;
    private int audioMuxerIndex;
    /**
     * Capacity for the single read buffer shared by all tracks; never smaller than 1024.
     */
    private int bufferSize;
    private int videoExtractorIndex;
    private int videoMuxerIndex;

    MuxerParams() {
        this.audioExtractorIndex = -1;
        this.videoExtractorIndex = -1;
        this.audioMuxerIndex = -1;
        this.videoMuxerIndex = -1;
        this.bufferSize = 1024;
    }

    public int getAudioExtractorIndex() {
        return this.audioExtractorIndex;
    }

    public int getAudioMuxerIndex() {
        return this.audioMuxerIndex;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public int getVideoExtractorIndex() {
        return this.videoExtractorIndex;
    }

    public int getVideoMuxerIndex() {
        return this.videoMuxerIndex;
    }

    /**
     * True only when both the extractor and the muxer index are set, so a half-registered track is
     * never copied.
     */
    public boolean isAudioReady() {
        return (this.audioExtractorIndex == -1 || this.audioMuxerIndex == -1) ? false : true;
    }

    public boolean isVideoReady() {
        return (this.videoMuxerIndex == -1 || this.videoExtractorIndex == -1) ? false : true;
    }

    public void setAudioExtractorIndex(int index) {
        this.audioExtractorIndex = index;
    }

    public void setAudioMuxerIndex(int index) {
        this.audioMuxerIndex = index;
    }

    /**
     * Keeps the maximum seen. Example: 1024, then 65536 gives 65536; a later 4096 leaves it at
     * 65536.
     */
    public void updateBufferSize(int size) {
        if (size > this.bufferSize) {
            this.bufferSize = size;
        }
    }

    public void setVideoExtractorIndex(int index) {
        this.videoExtractorIndex = index;
    }

    public void setVideoMuxerIndex(int index) {
        this.videoMuxerIndex = index;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MuxerParams{audioExtractorIndex=");
        sb.append(this.audioExtractorIndex);
        sb.append(", videoExtractorIndex=");
        sb.append(this.videoExtractorIndex);
        sb.append(", audioMuxerIndex=");
        sb.append(this.audioMuxerIndex);
        sb.append(", videoMuxerIndex=");
        sb.append(this.videoMuxerIndex);
        sb.append(", bufferSize=");
        sb.append(this.bufferSize);
        sb.append('}');
        return sb.toString();
    }
}
