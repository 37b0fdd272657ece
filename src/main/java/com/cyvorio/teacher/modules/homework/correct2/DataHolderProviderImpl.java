/*
 * Hands every caller the single DataHolder created along with this provider.
 */
package com.cyvorio.teacher.modules.homework.correct2;

public class DataHolderProviderImpl implements DataHolderProvider {

    /**
     * Built once per provider object, so repeated getDataHolder calls share this instance.
     */
    private DataHolder dataHolder = new DataHolder();

    @Override
    public DataHolder getDataHolder() {
        return dataHolder;
    }
}
