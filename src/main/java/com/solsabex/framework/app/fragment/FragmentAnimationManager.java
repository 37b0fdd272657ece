package com.solsabex.framework.app.fragment;

/**
 * Holds the app-wide provider of fragment transition animations, chosen by AnimType.
 */
public class FragmentAnimationManager {

    /**
     * Returns anim resource ids for an AnimType value; 0 means no animation.
     */
    public interface AnimationProvider {
        int getEnterAnimation(int animType);

        int getExitAnimation(int animType);
    }

    private static FragmentAnimationManager instance;

    private AnimationProvider provider;

    public static synchronized FragmentAnimationManager getInstance() {
        if (instance == null) {
            instance = new FragmentAnimationManager();
        }
        return instance;
    }

    public void setAnimationProvider(AnimationProvider provider) {
        this.provider = provider;
    }

    public int getEnterAnimation(int animType) {
        return provider != null ? provider.getEnterAnimation(animType) : 0;
    }

    public int getExitAnimation(int animType) {
        return provider != null ? provider.getExitAnimation(animType) : 0;
    }
}
