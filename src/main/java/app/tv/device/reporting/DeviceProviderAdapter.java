package app.tv.device.reporting;

import android.content.Context;

import app.tv.mapping.TvRepository;

import com.dalrera.android.tv.v2.provider.DeviceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Passes the channel history calls to the repository, and ignores connect and disconnect.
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
  public String getLastChannelId() {
    return delegate.getLastChannelId();
  }

  @Override
  public List<String> getIds(int maxSize) {
    // maxSize is passed through unchanged; what happens to its range depends on the repository.
    return delegate.getIds(maxSize);
  }

  @Override
  public void addChannelHistory(String token) {
    delegate.addChannelHistory(token);
  }

  @Override
  public void clearAll(boolean exceptChannels) {
    delegate.clearAll(exceptChannels);
  }

  @Override
  public void connect() {
    // from DeviceProvider interface: Intentionally empty
  }

  @Override
  public void connect(boolean active) {
    // from DeviceProvider interface: Intentionally empty
  }

  @Override
  public void disconnect() {
    // from DeviceProvider interface: Intentionally empty
  }

}
