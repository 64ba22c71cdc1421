/*
 * Contract for per-id lookups of names, images and access flags, plus a busy/idle handshake:
 * markBusy is called first, and releaseIdle then wakes callers blocked in awaitIdle.
 */
package app.tv.mapper;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.provider.Connectable;

import java.util.List;

public interface ContentCache extends Connectable {

    public void awaitIdle();
    public void releaseIdle();

    public void markBusy();

    public String nameOf(String id);

    public List<Image> imagesOf(String id);

    public boolean hasAccess(String id);

}
