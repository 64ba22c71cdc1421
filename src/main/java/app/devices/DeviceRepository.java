/*
 * Keeps the signed-in account's device list and lets callers remove a device, reporting progress
 * through LiveData. getDevices starts a background fetch and returns the shared devicesLiveData,
 * which fetchDevices fills through postDevices with a list on success or null on any failure.
 * dissociate keeps one status LiveData per device id in statusMap and sets it to PENDING on the
 * calling thread. It then runs deleteDevice2 on the background executor, whose callback posts
 * SUCCESS or FAILURE and refetches the list. Both requests pick the v2 or v1 endpoint from the
 * server config flag and report every outcome to tracker, and failures also to reporter.
 */
package app.devices;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dalrera.android.tv.gaia.v2.ws.device.AsguardDeviceManagementApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.device.DeleteDeviceRequest;
import com.dalrera.android.tv.gaia.v2.ws.device.DeviceInfo;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.DissociateProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import api.model.ErrorInfo;
import api.model.RequestHeaders;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class DeviceRepository implements DissociateProvider {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(DeviceRepository.class);

    private Application application;

    private ExecutorProvider appExecutors;

    private EventLogger tracker;

    private ErrorReporter reporter;

    private ProfileProvider session;

    private GaiaApiClient apiClient;

    private AsguardDeviceManagementApiWebService deviceApi;

    /**
     * Keyed by the server device id string, so repeated dissociate calls for one device share a
     * LiveData and earlier observers see later states. disconnect swaps in a new map, so callers
     * holding an old LiveData get no states from dissociate calls made after that.
     */
    private Map<String, MutableLiveData<DissociateStatus>> statusMap;

    /**
     * One instance is returned by every getDevices call. A null value means the last fetch failed,
     * and an empty list follows disconnect.
     */
    private MutableLiveData<List<DeviceId>> devicesLiveData;

    public DeviceRepository(
            Application application,
            ExecutorProvider appExecutors,
            GaiaApiClient apiClient,
            ProfileProvider session,
            EventLogger tracker,
            ErrorReporter reporter
            ) {
        this.statusMap = new HashMap<>();
        this.devicesLiveData = new MutableLiveData<>();
        this.application = application;
        this.appExecutors = appExecutors;
        this.session = session;
        this.tracker = tracker;
        this.reporter = reporter;
        this.apiClient = apiClient;
        // The device service is taken from apiClient once here, while deviceApiV2Enabled is read
        // again on every request.
        this.deviceApi = apiClient.getDeviceManagementApiWebService();
    }

    @NonNull
    @Override
    @MainThread
    public LiveData<List<DeviceId>> getDevices() {
        // The fetch runs off the main thread because fetchDevices executes the call synchronously.
        // Until its postValue lands, observers still see the previous value.
        appExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchDevices();
            }
        });

        return devicesLiveData;
    }

    /**
     * Both connect overloads do nothing; the list is only loaded through getDevices and after each
     * dissociate outcome.
     */
    @Override
    public void connect() {

    }

    @Override
    public void connect(boolean enabled) {

    }

    @Override
    public void disconnect() {
        statusMap = new HashMap<>();
        devicesLiveData.postValue(new ArrayList<>());
    }

    @NonNull
    @Override
    @MainThread
    public LiveData<DissociateStatus> dissociate(DeviceId deviceId) {
        // Only a DeviceItem built by postDevices carries a server device id. Any other DeviceId
        // gets a fresh LiveData already set to UNKNOWN, with no request sent and nothing stored in
        // statusMap.
        if(deviceId instanceof DeviceItem) {

            final DeviceItem device = (DeviceItem)deviceId;

            MutableLiveData<DissociateStatus> liveData = statusMap.get(device.getDeviceId());
            if(liveData == null) {
                liveData = new MutableLiveData<>();
                statusMap.put(device.getDeviceId(), liveData);
            }
            DissociateStatus status = new DissociateStatus();
            status.device = deviceId;
            status.state = DissociateStatus.DissociateState.PENDING;
            // setValue updates at once on the main thread, so observers see PENDING before the
            // request is queued. The callbacks run on a worker thread and must use postValue
            // instead.
            liveData.setValue(status);
            // The anonymous callback can only capture an effectively final variable, and liveData
            // is reassigned above.
            final MutableLiveData<DissociateStatus> finalLiveData = liveData;

            deleteDeviceInBackground(device, new DeviceCallback() {
                @Override
                public void onSuccess(DeviceItem deviceId) {
                    DissociateStatus status = new DissociateStatus();
                    status.device = deviceId;
                    status.state = DissociateStatus.DissociateState.SUCCESS;
                    // The list is refetched on the same worker thread after the status is posted,
                    // so a removed device drops out of devicesLiveData.
                    finalLiveData.postValue(status);

                    // Refresh devices
                    fetchDevices();
                }

                @Override
                public void onFailure(DeviceItem deviceId, Throwable throwable) {
                    DissociateStatus status = new DissociateStatus();
                    status.device = deviceId;
                    status.state = DissociateStatus.DissociateState.FAILURE;
                    // The list is refetched on failure too, so the shown list reflects the
                    // server's state whatever the delete did.
                    finalLiveData.postValue(status);
                    // Refresh devices
                    fetchDevices();
                }
            });

            return liveData;

        } else {
            DissociateStatus status = new DissociateStatus();
            status.device = deviceId;
            status.state = DissociateStatus.DissociateState.UNKNOWN;

            MutableLiveData<DissociateStatus> liveData = new MutableLiveData<>();
            liveData.setValue(status);

            return liveData;
        }
    }

    @WorkerThread
    private void fetchDevices() {

        RequestResult.Builder result = RequestResult.builder();
        Call<List<DeviceInfo>> callDevices;
        // For example, with the flag set the request is tagged device_list_v2 and devicesV2 is
        // called; otherwise it is tagged device_list_v1 and devices is called, both with the
        // session headers.
        if(apiClient.getServerConfig().deviceApiV2Enabled) {
            result.setTag("asgard").putExtra("action", "device_list_v2");
            callDevices = deviceApi.devicesV2(RequestHeaders.getHeaders(session));
        } else {
            result.setTag("asgard").putExtra("action", "device_list_v1");
            callDevices = deviceApi.devices(RequestHeaders.getHeaders(session));
        }

        try {
            // This blocks the worker thread; a network IOException skips to the outer catch, which
            // posts null and reports a failure.
            final Response<List<DeviceInfo>> response = callDevices.execute();
            result.putExtra("status_code", String.valueOf(response.code()));
            if (response.isSuccessful()) {
                final List<DeviceInfo> body = response.body();
                tracker.report(result.withSuccess().build());
                postDevices(body);
            } else {
                // For a non-2xx code, each of the three branches below posts null, so observers
                // see the list cleared however the error body turns out.
                ResponseBody errorBody = response.errorBody();
                result.putExtra("status_code", String.valueOf(response.code()));
                if (errorBody != null) {
                    try {
                        // The error body is parsed into ErrorInfo. If parsing yields null, the
                        // error is still reported, but no error_code extra is added.
                        ErrorInfo errorInfo = apiClient.getResponseConverter().convert(errorBody);
                        reporter.addError(TvError.builder().withMessage("devices().onResponse().!isSuccessful()").withExtra(errorInfo).build());
                        if (errorInfo != null) {
                            result.putExtra("error_code", errorInfo.getInternalCode());
                        }
                        postDevices(null);
                    } catch (IOException e) {
                        reporter.addError(TvError.builder().withMessage("devices().onResponse().!isSuccessful()").withCause(e).build());
                        result.setError(e);
                        postDevices(null);
                    }
                } else {
                    // For example, a 404 with no error body reports "...!isSuccessful() -
                    // Code=404" and posts null.
                    reporter.addError(TvError.builder().withMessage("devices().onResponse().!isSuccessful() - Code=" + response.code()).build());
                    postDevices(null);
                }
                tracker.report(result.withFailure().build());
            }
        } catch (IOException e) {
            reporter.addError(TvError.builder().withMessage("devices().onFailure()").withCause(e).build());
            postDevices(null);
            tracker.report(result.withFailure().setError(e).build());
        }
    }

    @WorkerThread
    private void postDevices(@Nullable List<DeviceInfo> body) {
        // Null is passed on rather than turned into an empty list, so a failed fetch stays
        // distinct from an account with no devices.
        if(body == null) {
            devicesLiveData.postValue(null);
        } else {
            List<DeviceId> deviceIds = new ArrayList<>();
            for (DeviceInfo info: body) {
                // Each DeviceInfo is wrapped in the server's order, so dissociate can later read
                // its id back.
                deviceIds.add(new DeviceItem(info));
            }

            devicesLiveData.postValue(deviceIds);
        }
    }

    /**
     * Callbacks fire on the background executor thread that ran the delete, not on the main
     * thread.
     */
    interface DeviceCallback extends EventListener {

        @WorkerThread
        void onSuccess(DeviceItem deviceId);

        @WorkerThread
        void onFailure(DeviceItem deviceId, Throwable throwable);
    }

    private void deleteDeviceInBackground(DeviceItem device, DeviceCallback callBack) {
        appExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                deleteDevice2(device, callBack);
            }
        });
    }

    @WorkerThread
    private void deleteDevice2(final DeviceItem device, final DeviceCallback callback) {
        RequestResult.Builder result = RequestResult.builder();
        Call<Void> callDelete;
        if(apiClient.getServerConfig().deviceApiV2Enabled) {
            result.setTag("asgard").putExtra("action", "device_delete_v2");
            // The v2 delete sends the device id and account id in a request object without session
            // headers. The v1 delete passes the id and the session headers instead.
            DeleteDeviceRequest deleteDeviceRequest = new DeleteDeviceRequest(device.getDeviceId(), session.getAccountId());
            callDelete = deviceApi.deleteV2(deleteDeviceRequest);
        } else {
            result.setTag("asgard").putExtra("action", "device_delete_v1");
            callDelete = deviceApi.delete(device.getDeviceId(), RequestHeaders.getHeaders(session));
        }

        try {
            final Response<Void> response = callDelete.execute();
            // The status code is recorded before branching, so both success and failure reports
            // carry it.
            result.putExtra("status_code", String.valueOf(response.code()));

            if (response.isSuccessful()) {
                tracker.report(result.withSuccess().build());
                // Callback is optional; without one the outcome is only reported to tracker and
                // reporter.
                if(callback != null) {
                    callback.onSuccess(device);
                }
            } else {
                final ResponseBody errorBody = response.errorBody();
                result.putExtra("status_code", String.valueOf(response.code()));
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiClient.getResponseConverter().convert(errorBody);
                        reporter.addError(TvError.builder().withMessage("deleteDevice().onResponse().!isSuccessful()").withExtra(errorInfo).build());
                        if (errorInfo != null) {
                            result.putExtra("error_code", errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        reporter.addError(TvError.builder().withMessage("deleteDevice().onResponse().!isSuccessful()").withCause(e).build());
                        result.setError(e);
                    }
                } else {
                    reporter.addError(TvError.builder().withMessage("deleteDevice().onResponse().!isSuccessful() - Code=" + response.code()).build());
                }
                // The failure is reported to tracker before the callback runs. That callback then
                // starts a blocking list fetch on this same thread.
                tracker.report(result.withFailure().build());

                if(callback != null) {
                    callback.onFailure(device, new Exception("deleteDevice({}).onResponse().!isSuccessful()"));
                }
            }
        } catch (IOException ex) {
            reporter.addError(TvError.builder().withMessage("deleteDevice().onFailure()").withCause(ex).build());
            tracker.report(result.withFailure().setError(ex).build());
            if(callback != null) {
                // A network failure passes the original IOException to the callback, while a
                // non-2xx response passes a new Exception built above.
                callback.onFailure(device, ex);
            }
        }
    }

    /**
     * Takes its label from the device name through DeviceId and keeps the full DeviceInfo for its
     * id.
     */
    private static class DeviceItem extends DeviceId {

        DeviceInfo device;

        DeviceItem(DeviceInfo device) {
            super(device.getDeviceName());
            this.device = device;
        }

        public String getDeviceId() {
            // A null DeviceInfo yields a null id rather than throwing.
            return device != null ? device.getDeviceId() : null;
        }

        @Override
        public boolean equals(Object object) {
            // Equality depends only on the device id, so two items for the same id but different
            // names are equal; TextUtils.equals also treats two null ids as equal.
            return object instanceof DeviceItem && TextUtils.equals(((DeviceItem)object).device.getDeviceId(), device.getDeviceId());
        }

        @Override
        public String toString() {
            return "";
        }
    }
}
