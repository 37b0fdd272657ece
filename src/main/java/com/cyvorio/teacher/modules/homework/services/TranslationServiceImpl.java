/*
 * Creates one TranslationServiceObserver in its constructor and returns that same instance from
 * every getter call, so all callers share one listener list.
 */
package com.cyvorio.teacher.modules.homework.services;

public class TranslationServiceImpl implements TranslationService {
    private TranslationServiceObserver mTranslationServiceObserver;

    public TranslationServiceImpl() {
        mTranslationServiceObserver = new TranslationServiceObserver();
    }

    @Override
    public TranslationServiceObserver getTranslationServiceObserver() {
        return mTranslationServiceObserver;
    }
}
