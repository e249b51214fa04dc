package com.quanezo.eserler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Host.serverUp();
        Host.service();
    }

    @Test
    public void startShowsCatalogueFromServer() {
        main = Host.startMain();
        RecyclerView rv = main.findViewById(R.id.rv);
        Host.until(() -> rv.getChildCount() > 2);
        List<String> texts = Host.texts(main);
        System.out.println(texts);
    }
}
