package app.tv.device.reporting;

import android.content.Context;

import app.tv.mapping.TvRepository;

import com.dalrera.android.tv.v2.provider.DeviceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Passes session, message and token calls to the repository, and ignores reset, activity and
 * disconnect.
 */
public class DeviceProviderAdapter implements DeviceProvider {

  private static final Logger log = LoggerFactory.getLogger(DeviceProviderAdapter.class);

  private Context context;
  private TvRepository delegate;

  public DeviceProviderAdapter(Context context, TvRepository delegate) {
    this.context = context;
    this.delegate = delegate;
  }

  @Override
  public String getSessionId() {
    return delegate.getSessionId();
  }

  @Override
  public List<String> getMessages(int maxSize) {
    // maxSize is passed through unchanged; what happens to its range depends on the repository.
    return delegate.getMessages(maxSize);
  }

  @Override
  public void setToken(String token) {
    delegate.setToken(token);
  }

  @Override
  public void reset() {
    // from DeviceProvider interface: Intentionally empty
  }

  @Override
  public void setActive(boolean active) {
    // from DeviceProvider interface: Intentionally empty
  }

  @Override
  public void disconnect() {
    // from DeviceProvider interface: Intentionally empty
  }

}
