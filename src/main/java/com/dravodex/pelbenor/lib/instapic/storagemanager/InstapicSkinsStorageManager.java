package com.dravodex.pelbenor.lib.instapic.storagemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.dravodex.pelbenor.lib.core.helper.CustomAsyncTask;
import com.dravodex.pelbenor.lib.core.network.BaseService;
import com.dravodex.pelbenor.lib.instapic.model.InstapicSkin;
import com.dravodex.pelbenor.lib.instapic.model.InstapicSkinListExtended;
import com.dravodex.pelbenor.lib.instapic.network.InstapicDataVersionService;
import com.dravodex.pelbenor.lib.instapic.network.InstapicDownloadService;
import com.dravodex.pelbenor.lib.instapic.storagemanager.storage.InstapicSkinListExtendedStorage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class InstapicSkinsStorageManager {


    ///
    /// Singleton
    ///

    private static InstapicSkinsStorageManager _instance = new InstapicSkinsStorageManager();

    /**
     * _instance is created when the class loads, so every call returns that same object.
     */
    public static InstapicSkinsStorageManager getInstance() {
        if (_instance == null) {
            _instance = new InstapicSkinsStorageManager();
        }

        return _instance;
    }

    private InstapicSkinsStorageManager() {

    }



    ///
    /// Atributos Privados
    ///

    private HashSet<InstapicSkinsStorageManagerListener> listeners = new HashSet<InstapicSkinsStorageManagerListener>();


    ///
    /// Interfaces
    ///

    public interface GetInstapicSkinDetailsListener {
        /**
         * token is the value returned by asyncGetInstapicSkinDetails for the request.
         */
        void onGetInstapicSkinDetailsOk(int token, InstapicSkin instapicSkin);
        void onGetInstapicSkinDetailsError(int token);
    }

    /**
     * Update and list callbacks are sent to every registered listener whatever the module, so
     * implementations must filter by appModuleId.
     */
    public interface InstapicSkinsStorageManagerListener {
        void onUpdateDataStarted(int appModuleId);
        void onUpdateDataFinished(int appModuleId);
        void onUpdateDataError(int appModuleId);

        void onGetInstapicSkinsOk(int token, int appModuleId, List<InstapicSkin> instapicSkinList, boolean thereAreMore);
        void onGetInstapicSkinsError(int token, int appModuleId);
    }


    ///
    /// Métodos Públicos
    ///


    ///
    /// hasDataDownloaded - Verifica se o download da lista de InstapicSkins foi concluído
    ///
    public boolean hasDataDownloaded(int appModuleId) {
        // Version 0 means never downloaded; startDownloadData uses the same test to choose a full
        // download.
        InstapicSkinListExtended instapicSkinListExtended = InstapicSkinListExtendedStorage.getListExtended(appModuleId);
        return (
                instapicSkinListExtended != null &&
                        instapicSkinListExtended.getCurrentDataVersion() != 0
        );
    }


    ///
    /// asyncGetInstapicSkins - Retorna a lista de InstapicSkins do appModuleId informado
    ///
    public int asyncGetInstapicSkins(int appModuleId, int offset, int limit) {
        GetInstapicSkinsTaskInput getInstapicSkinsTaskInput = new GetInstapicSkinsTaskInput();
        getInstapicSkinsTaskInput.appModuleId = appModuleId;
        getInstapicSkinsTaskInput.offset = offset;
        getInstapicSkinsTaskInput.limit = limit;

        GetInstapicSkinsTask getInstapicSkinsTask = new GetInstapicSkinsTask();
        // Returns the task token. The page is not delivered to the caller but to every registered
        // listener, tagged with this token, so callers match on it.
        return getInstapicSkinsTask.executeAsync(getInstapicSkinsTaskInput);
    }


    ///
    /// asyncGetInstapicSkinDetails - Retorna um objeto InstapicSkin de uma
    ///                               posição específica
    ///
    public int asyncGetInstapicSkinDetails(int appModuleId, int position, GetInstapicSkinDetailsListener getInstapicSkinDetailsListener) {
        // The task calls this listener directly with no null check in onOk or onError, so null is
        // rejected here on the caller's thread instead.
        if (getInstapicSkinDetailsListener == null) {
            throw new RuntimeException("getInstapicSkinDetailsListener cannot be null");
        }

        GetInstapicSkinDetailsTaskInput getInstapicSkinDetailsTaskInput = new GetInstapicSkinDetailsTaskInput();
        getInstapicSkinDetailsTaskInput.appModuleId = appModuleId;
        getInstapicSkinDetailsTaskInput.position = position;
        getInstapicSkinDetailsTaskInput.getInstapicSkinDetailsListener = getInstapicSkinDetailsListener;

        GetInstapicSkinDetailsTask getInstapicSkinDetailsTask = new GetInstapicSkinDetailsTask();
        return getInstapicSkinDetailsTask.executeAsync(getInstapicSkinDetailsTaskInput);
    }


    ///
    /// isDataDownloading - Verifica se a lista de InstapicSkins está realizando (em tempo
    ///                     real) o download dos dados da lista no servidor de informações
    ///
    public boolean isDataDownloading(int appModuleId) {
        InstapicSkinListExtended instapicSkinListExtended = InstapicSkinListExtendedStorage.getListExtended(appModuleId);

        // A module with no stored list counts as not downloading.
        return (instapicSkinListExtended == null ? false : instapicSkinListExtended.isDataDownloading());
    }


    ///
    /// getInstapicSkinsCount - Retorna o número de InstapicSkins
    ///
    public int getInstapicSkinsCount(int appModuleId) {
        return InstapicSkinListExtendedStorage.getInstapicSkinsCount(appModuleId);
    }


    ///
    /// startDownloadData - Inicia o download dos dados da lista (caso a lista não tenha sido
    ///                     baixado ainda ou esteja desatualizada) se a lista não está
    ///                     atualmente sendo atualizada
    ///
    public void startDownloadData(final int appModuleId, final String versionServiceUrl, final String dataServiceUrl) {
        // Three outcomes. No stored list, or an idle list at version 0, gets a full download. An
        // idle list with a version checks the version first. A list that is not idle gets nothing,
        // so repeated calls during a download never start a second one.
        InstapicSkinListExtended instapicSkinListExtended = InstapicSkinListExtendedStorage.getListExtended(appModuleId);

        if (instapicSkinListExtended == null) {

            startDownloadDataService(appModuleId, dataServiceUrl);

        }
        else if (instapicSkinListExtended.isIdle()) {

            if (instapicSkinListExtended.getCurrentDataVersion() == 0) {

                // Nunca baixou os dados (executa o InstapicDownloadService)
                startDownloadDataService(appModuleId, dataServiceUrl);

            }
            else {

                // Já baixou uma vez e não está atualizando agora (executa o InstapicDataVersionService)
                startModuleDataVersionService(appModuleId, versionServiceUrl, dataServiceUrl);
            }

        }
    }


    private void startModuleDataVersionService(final int appModuleId, String versionServiceUrl, final String dataServiceUrl) {
        InstapicDataVersionService.start(
                appModuleId,
                versionServiceUrl,
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Only STATUS_OK acts. Any other code ends the check silently, with no
                        // listener callback.
                        if (resultCode == BaseService.STATUS_OK) {
                            InstapicSkinListExtended instapicSkinListExtended = InstapicSkinListExtendedStorage.getListExtended(appModuleId);

                            // State is read again here because time has passed since the check was
                            // started. Another download may already be running, and only a list
                            // flagged mustUpdate is downloaded.
                            if (
                                    instapicSkinListExtended != null &&
                                            instapicSkinListExtended.mustUpdate() &&
                                            instapicSkinListExtended.isIdle()
                               ) {
                                // executa o InstapicDownloadService
                                startDownloadDataService(appModuleId, dataServiceUrl);
                            }

                        }
                    }
                });
    }


    private void startDownloadDataService(final int appModuleId, String dataServiceUrl) {
        // notifica o início da atualização para os interessados
        reportListenersUpdateDataStarted(appModuleId);

        // inicializa o download
        InstapicDownloadService.start(
                appModuleId,
                dataServiceUrl,
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // 1 is the only success code; every other value, including unknown ones,
                        // is reported as an error.
                        if (resultCode == BaseService.STATUS_OK) {
                            // report success for interested parties
                            reportListenersUpdateDataFinished(appModuleId);
                        } else {
                            // report failure for interested parties
                            reportListenersUpdateDataError(appModuleId);
                        }
                    }
                });
    }


    ///
    /// registerListener - registra um listener de resposta para este storage manager
    ///
    public synchronized void registerListener(InstapicSkinsStorageManagerListener listener) {
        // A HashSet keeps one entry per listener, so registering twice still yields one callback
        // per event.
        listeners.add(listener);
    }


    ///
    /// unregisterListener - remove um listener de resposta para este storage manager
    ///
    public synchronized void unregisterListener(InstapicSkinsStorageManagerListener listener) {
        listeners.remove(listener);
    }


    ///
    /// Métodos Privados
    ///


    ///
    /// reportListenersUpdateDataStarted - notifica os listeners que iniciou a atualização dos dados
    ///
    private synchronized void reportListenersUpdateDataStarted(int appModuleId) {
        // All report methods hold the manager's lock, as register and unregister do, so another
        // thread cannot change the set mid-iteration. The lock is reentrant, though, so each
        // report walks a copy: a listener may register or unregister from inside a callback.
        Iterator<InstapicSkinsStorageManagerListener> i = new HashSet<InstapicSkinsStorageManagerListener>(listeners).iterator();
        while (i.hasNext()) {
            InstapicSkinsStorageManagerListener listener = i.next();
            listener.onUpdateDataStarted(appModuleId);
        }
    }

    ///
    /// reportListenersUpdateDataFinished - notifica os listeners que a atualização dos dados
    ///                                     foi finalizada com sucesso
    ///
    private synchronized void reportListenersUpdateDataFinished(int appModuleId) {
        Iterator<InstapicSkinsStorageManagerListener> i = new HashSet<InstapicSkinsStorageManagerListener>(listeners).iterator();
        while (i.hasNext()) {
            InstapicSkinsStorageManagerListener listener = i.next();
            listener.onUpdateDataFinished(appModuleId);
        }
    }


    ///
    /// reportListenersUpdateDataError - notifica os listeners que ocorreu um erro na tentativa
    ///                                  de atualização dos dados
    ///
    private synchronized void reportListenersUpdateDataError(int appModuleId) {
        Iterator<InstapicSkinsStorageManagerListener> i = new HashSet<InstapicSkinsStorageManagerListener>(listeners).iterator();
        while (i.hasNext()) {
            InstapicSkinsStorageManagerListener listener = i.next();
            listener.onUpdateDataError(appModuleId);
        }
    }


    ///
    /// reportListenersGetInstapicSkinsOk - notifica os listeners que a lista de InstapicSkins foi
    ///                                     obtida com sucesso
    ///
    private synchronized void reportListenersGetInstapicSkinsOk(int token, int appModuleId, List<InstapicSkin> instapicSkinList, boolean thereAreMore) {
        Iterator<InstapicSkinsStorageManagerListener> i = new HashSet<InstapicSkinsStorageManagerListener>(listeners).iterator();
        while (i.hasNext()) {
            InstapicSkinsStorageManagerListener listener = i.next();
            listener.onGetInstapicSkinsOk(token, appModuleId, instapicSkinList, thereAreMore);
        }
    }


    ///
    /// reportListenersGetInstapicSkinsError - notifica os listeners que ocorreu um erro na tentativa
    ///                                        de obter a lista de InstapicSkins
    ///
    private synchronized void reportListenersGetInstapicSkinsError(int token, int appModuleId) {
        Iterator<InstapicSkinsStorageManagerListener> i = new HashSet<InstapicSkinsStorageManagerListener>(listeners).iterator();
        while (i.hasNext()) {
            InstapicSkinsStorageManagerListener listener = i.next();
            listener.onGetInstapicSkinsError(token, appModuleId);
        }
    }



    ///
    /// Classes Privadas (Estruturas)
    ///


    ///
    /// GetInstapicSkinsTaskInput - Estrutura de dados para operação assíncrona de obtenção da
    ///                                lista de InstapicSkins
    ///
    private class GetInstapicSkinsTaskInput {
        int appModuleId;
        int offset;
        int limit;
    }


    ///
    /// GetInstapicSkinsTaskOutput - Estrutura de dados para operação assíncrona de obtenção da
    ///                                lista de InstapicSkins
    ///
    private class GetInstapicSkinsTaskOutput {
        List<InstapicSkin> instapicSkinList;
        boolean thereAreMore;
    }


    ///
    /// GetInstapicSkinsTask - Tarefa Assíncrona de obtenção da lista de InstapicSkins do storage
    ///
    private class GetInstapicSkinsTask extends CustomAsyncTask<GetInstapicSkinsTaskInput, GetInstapicSkinsTaskOutput> {

        @Override
        protected GetInstapicSkinsTaskOutput executeInBackground(GetInstapicSkinsTaskInput getInstapicSkinsTaskInput) throws Throwable {
            GetInstapicSkinsTaskOutput getInstapicSkinsTaskOutput = new GetInstapicSkinsTaskOutput();

            getInstapicSkinsTaskOutput.instapicSkinList = new ArrayList<InstapicSkin>();
            // These defaults mean a missing list or a null storage result is reported as success
            // with an empty page and thereAreMore false, not as an error.
            getInstapicSkinsTaskOutput.thereAreMore = false;


            // Lê a lista de InstapicSkins do storage
            InstapicSkinListExtended instapicSkinListExtended = InstapicSkinListExtendedStorage.getListExtended(getInstapicSkinsTaskInput.appModuleId);

            if (instapicSkinListExtended != null) {
                InstapicSkinListExtendedStorage.GetInstapicSkinsResult getInstapicSkinsResult = InstapicSkinListExtendedStorage.getInstapicSkins(getInstapicSkinsTaskInput.appModuleId, getInstapicSkinsTaskInput.offset, getInstapicSkinsTaskInput.limit);

                if (getInstapicSkinsResult != null) {
                    getInstapicSkinsTaskOutput.instapicSkinList = getInstapicSkinsResult.instapicSkinList;
                    getInstapicSkinsTaskOutput.thereAreMore = getInstapicSkinsResult.thereAreMore;
                }
            }

            return getInstapicSkinsTaskOutput;
        }

        @Override
        protected void onError(int token, GetInstapicSkinsTaskInput getInstapicSkinsTaskInput, Throwable e) {
            // Any Throwable from the background read reaches every registered listener as a list
            // error for this module.
            reportListenersGetInstapicSkinsError(token, getInstapicSkinsTaskInput.appModuleId);
        }

        @Override
        protected void onOk(int token, GetInstapicSkinsTaskInput getInstapicSkinsTaskInput, GetInstapicSkinsTaskOutput getInstapicSkinsTaskOutput) {
            reportListenersGetInstapicSkinsOk(token, getInstapicSkinsTaskInput.appModuleId, getInstapicSkinsTaskOutput.instapicSkinList, getInstapicSkinsTaskOutput.thereAreMore);
        }
    }




    ///
    /// GetInstapicSkinDetailsTaskInput - Estrutura de dados para operação assíncrona de obtenção de
    ///                                   um objeto InstapicSkin de uma posição
    ///                                   específica
    ///
    private class GetInstapicSkinDetailsTaskInput {
        int appModuleId;
        int position;
        GetInstapicSkinDetailsListener getInstapicSkinDetailsListener;
    }


    ///
    /// GetInstapicSkinDetailsTaskOutput - Estrutura de dados para operação assíncrona de obtenção
    ///                                   de um objeto InstapicSkin de uma posição
    ///                                   específica
    ///
    private class GetInstapicSkinDetailsTaskOutput {
        InstapicSkin instapicSkin;
    }


    ///
    /// GetInstapicSkinDetailsTask - Tarefa Assíncrona de obtenção de um objeto InstapicSkin
    ///                              de uma posição específica
    ///
    private class GetInstapicSkinDetailsTask extends CustomAsyncTask<GetInstapicSkinDetailsTaskInput, GetInstapicSkinDetailsTaskOutput> {

        @Override
        protected GetInstapicSkinDetailsTaskOutput executeInBackground(GetInstapicSkinDetailsTaskInput getInstapicSkinDetailsTaskInput) throws Throwable {
            GetInstapicSkinDetailsTaskOutput getInstapicSkinDetailsTaskOutput = new GetInstapicSkinDetailsTaskOutput();

            // Lê a InstapicSkin do storage
            getInstapicSkinDetailsTaskOutput.instapicSkin = InstapicSkinListExtendedStorage.getInstapicSkin(getInstapicSkinDetailsTaskInput.appModuleId, getInstapicSkinDetailsTaskInput.position);

            return getInstapicSkinDetailsTaskOutput;
        }

        @Override
        protected void onError(int token, GetInstapicSkinDetailsTaskInput getInstapicSkinDetailsTaskInput, Throwable e) {
            // Detail results go only to the listener passed in, never to the registered listeners.
            getInstapicSkinDetailsTaskInput.getInstapicSkinDetailsListener.onGetInstapicSkinDetailsError(token);
        }

        @Override
        protected void onOk(int token, GetInstapicSkinDetailsTaskInput getInstapicSkinDetailsTaskInput, GetInstapicSkinDetailsTaskOutput getInstapicSkinDetailsTaskOutput) {
            // Whatever storage returned for the position is delivered as success, including null.
            getInstapicSkinDetailsTaskInput.getInstapicSkinDetailsListener.onGetInstapicSkinDetailsOk(token, getInstapicSkinDetailsTaskOutput.instapicSkin);
        }
    }


}
