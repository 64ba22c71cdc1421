/*
 * Serves the records screen a list of Content built in code from fixed Program values, with no
 * service involved. The first getRecords call creates the LiveData and fills it synchronously
 * through populateRecords. Every later call returns that same instance without rebuilding the
 * list. Because setValue is used, the first call must happen on the main thread.
 */
package com.welvelia.android.sfrplay.app.myspace.records;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.dalrera.android.tv.v2.model.Image;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordsViewModel extends AndroidViewModel {

    /**
     * Stays null until the first getRecords call, then holds the single instance shared by every
     * caller for the life of the view model.
     */
    private MutableLiveData<List<Content>> recordsLiveData;

    public RecordsViewModel(Application application) {
        super(application);
    }

    /**
     * Recupérer les enregistrements
     * @return {@link LiveData}
     */
    LiveData<List<Content>> getRecords() {
        // The null check makes the list build only once, so observers that re-subscribe after a
        // configuration change get the same value and are not sent a second copy.
        if (recordsLiveData == null) {
            recordsLiveData = new MutableLiveData<>();
            // This must follow the assignment above, because populateRecords calls setValue on the
            // field and would throw NullPointerException if the field were still null.
            populateRecords();
        }
        return recordsLiveData;
    }

    /**
     * Remplir la liste des enregistrements avec des données statiques
     */
    private void populateRecords() {

        // Each program is given a title, an id, a description and a list holding exactly one
        // landscape image.
        Program program1 =
                Program.newBuilder()
                        .setTitle("Alexandre")
                        .setId("12")
                        .setDescription("Un film de Oliver Stone")
                        .setImages(Arrays.asList(
                                Image.builder()
                                        .withType(Image.ImageType.LANDSCAPE)
                                        .withUrl("http://images.example/catalog/150961_landscape.jpg")
                                        .build()))
                        .build();

        Program program2 =
                Program.newBuilder()
                        .setTitle("Kill Bill vol.1")
                        .setId("13")
                        .setDescription("de Quentin Tarantino")
                        .setImages(Arrays.asList(
                                Image.builder()
                                        .withType(Image.ImageType.LANDSCAPE)
                                        .withUrl("http://images.example/catalog/115009_landscape.jpg")
                                        .build()))
                        .build();

        // Unlike the other three programs, this one is built without calling setId.
        Program program3 =
                Program.newBuilder()
                        .setTitle("Total recall")
                        .setDescription("Un film")
                        .setImages(Arrays.asList(
                                Image.builder()
                                        .withType(Image.ImageType.LANDSCAPE)
                                        .withUrl("http://images.example/catalog/132929_landscape.jpg")
                                        .build()))
                        .build();

        Program program4 =
                Program.newBuilder()
                        .setTitle("Riviera")
                        .setId("14")
                        .setDescription("Une série de toto")
                        .setImages(Arrays.asList(
                                Image.builder()
                                        .withType(Image.ImageType.LANDSCAPE)
                                        .withUrl("http://images.example/catalog/169579_landscape.jpg")
                                        .build()))
                        .build();

        // The list ends with seven entries: program1 to program4, then program1 to program3 again.
        // The repeated entries are the same object references, not copies.
        List<Content> list = new ArrayList<>();
        list.add(program1);
        list.add(program2);
        list.add(program3);
        list.add(program4);
        list.add(program1);
        list.add(program2);
        list.add(program3);
        // MutableLiveData.setValue must run on the main thread, and it delivers the list
        // immediately to any active observers.
        recordsLiveData.setValue(list);
    }

}
