/*
 * Contract that exposes a TranslationServiceObserver, plus a SERVICE_NAME string constant.
 */
package com.cyvorio.teacher.modules.homework.services;

public interface TranslationService {

    public final static String SERVICE_NAME = "com.cyvorio.wb.teacher_translationservice";

    public TranslationServiceObserver getTranslationServiceObserver();
}
