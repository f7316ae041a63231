// Stand-in for io.agora.rtc.IAudioEffectManager (Agora RTC SDK 3.x): the engine's sound effects.
package io.agora.rtc;

public interface IAudioEffectManager {
    int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);

    int preloadEffect(int soundId, String filePath);
}
