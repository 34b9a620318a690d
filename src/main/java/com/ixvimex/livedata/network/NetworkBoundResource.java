package com.ixvimex.livedata.network;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

/**
 * A resource backed by the database and refreshed from the network.
 * <p>
 * Created on the main thread, it first loads the stored data. If shouldFetch accepts that data,
 * it emits loading(db) while the call runs; a successful answer is saved with saveCallResult on
 * the disk executor, then onFetchSuccess runs on the main thread and the data is loaded again
 * from the database and emitted as success. A failed call runs onFetchFailed and emits
 * error(message, db). Without a fetch, the stored data is emitted as success.
 */
public abstract class NetworkBoundResource<ResultType, RequestType> {
    private final AppExecutors mAppExecutors;

    private final MediatorLiveData<Resource<ResultType>> mResult = new MediatorLiveData<>();

    @MainThread
    public NetworkBoundResource(AppExecutors appExecutors) {
        mAppExecutors = appExecutors;
        mResult.setValue(Resource.loading(null));
        final LiveData<ResultType> dbSource = loadFromDb();
        mResult.addSource(dbSource, data -> {
            mResult.removeSource(dbSource);
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource);
            } else {
                mResult.addSource(dbSource, newData -> setValue(Resource.success(newData)));
            }
        });
    }

    @MainThread
    private void setValue(Resource<ResultType> newValue) {
        if (!Objects.equals(mResult.getValue(), newValue)) {
            mResult.setValue(newValue);
        }
    }

    private void fetchFromNetwork(final LiveData<ResultType> dbSource) {
        final LiveData<ApiResponse<RequestType>> apiResponse = createCall();
        // The stored data is shown while the call runs.
        mResult.addSource(dbSource, newData -> setValue(Resource.loading(newData)));
        mResult.addSource(apiResponse, response -> {
            mResult.removeSource(apiResponse);
            mResult.removeSource(dbSource);
            if (response.isSuccessful()) {
                mAppExecutors.diskIO().execute(() -> {
                    saveCallResult(response.body);
                    mAppExecutors.mainThread().execute(() -> {
                        onFetchSuccess();
                        // A new query, so it sees the saved rows and any change loadFromDb's
                        // arguments had meanwhile.
                        mResult.addSource(loadFromDb(),
                                newData -> setValue(Resource.success(newData)));
                    });
                });
            } else {
                onFetchFailed();
                mResult.addSource(dbSource,
                        newData -> setValue(Resource.error(response.errorMessage, newData)));
            }
        });
    }

    /**
     * Called on the main thread after a fetched answer has been saved.
     */
    protected void onFetchSuccess() {
    }

    /**
     * Called on the main thread when the call failed.
     */
    protected void onFetchFailed() {
    }

    public LiveData<Resource<ResultType>> asLiveData() {
        return mResult;
    }

    @WorkerThread
    protected abstract void saveCallResult(RequestType item);

    @MainThread
    protected abstract boolean shouldFetch(ResultType data);

    @MainThread
    protected abstract LiveData<ResultType> loadFromDb();

    @MainThread
    protected abstract LiveData<ApiResponse<RequestType>> createCall();
}
