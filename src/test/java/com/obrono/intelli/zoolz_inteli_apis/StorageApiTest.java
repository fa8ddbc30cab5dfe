package com.obrono.intelli.zoolz_inteli_apis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.entities.DiscoverObjects.G9DeleteFileObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageApiTest {

    private static final byte[] PHOTO = "ten bytes!".getBytes(StandardCharsets.UTF_8);

    @Rule
    public StubServerRule stub = new StubServerRule();
    private String machineGuid;

    @Before
    public void signUpAndUpload() {
        stub.signUp("ann@example.com", "Secret1!");
        machineGuid = new MachineInfoUtil(stub.context).getMchGUID();
        assertEquals(ServerResponse.ResponseState.Success, stub.upload("1/50/DCIM/a.jpg", "FILEGUID1", PHOTO).getState());
    }

    /** The "Files" of a listing, read as BrowseDataManager and SearchDataManager read them. */
    private static List<G9DiscoverObject> files(ServerResponse response) throws Exception {
        assertEquals(ServerResponse.ResponseState.Success, response.getState());
        JSONArray files = new JSONObject(response.getData().toString()).getJSONArray("Files");
        List<G9DiscoverObject> out = new ArrayList<>();
        for (int i = 0; i < files.length(); i++)
            out.add(new Gson().fromJson(files.get(i).toString(), G9DiscoverObject.class));
        return out;
    }

    private ServerResponse search(Enumeration.SearchModeEnum mode) {
        DiscoverPageSearch_API search = new DiscoverPageSearch_API(stub.context);
        search.setFileTypeFilter(Enumeration.FileTypeFlags.All_No_Folders).setSearchQuery("a.jpg")
                .setSearchMode(mode).setPageFrom(0).setPageLimit(50).setHeaderParameters();
        return StubServerRule.send(search);
    }

    @Test
    public void uploadedPhotoIsListedDownloadedAndDeleted() throws Exception {
        DiscoverPageBrowse_API browse = new DiscoverPageBrowse_API(stub.context);
        browse.setPageFrom(0);
        browse.setPageLimit(50);
        browse.setFilterPath("1/50/DCIM");
        browse.setHeaderParameters(machineGuid, Enumeration.FileTypeFlags.All);
        List<G9DiscoverObject> listed = files(StubServerRule.send(browse));
        assertEquals(1, listed.size());
        assertEquals("a.jpg", listed.get(0).getFileName());

        List<G9DiscoverObject> found = files(search(Enumeration.SearchModeEnum.Search));
        assertEquals(1, found.size());

        ArrayList<G9DiscoverObject> toDownload = new ArrayList<>(found);
        GetDiscoverDownloadLinks_API links = new GetDiscoverDownloadLinks_API(stub.context);
        links.setHeaderParameters(toDownload);
        links.useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(links).getState());
        try (InputStream in = new URL(toDownload.get(0).getDownloadURL()).openStream()) {
            assertArrayEquals(PHOTO, in.readAllBytes());
        }

        // as DeleteFilesManager fills it
        G9DiscoverObject file = found.get(0);
        G9DeleteFileObject delete = new G9DeleteFileObject();
        delete.setFileID(file.getFileID());
        delete.setMachineGUID(file.getMachineGUID());
        delete.setFileGuid(file.getGUID());
        delete.setFileFlag(file.getFileFlag().getFlags());
        delete.setFilePath(file.getFilePath());
        DeleteFiles_API deleteApi = new DeleteFiles_API(stub.context).setHeaderParameters();
        deleteApi.setDeleteFilesList(new ArrayList<>(Collections.singletonList(delete)));
        deleteApi.useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(deleteApi).getState());
        assertTrue(files(search(Enumeration.SearchModeEnum.Search)).isEmpty());
    }

    @Test
    public void favoriteIsListedUnderFavorites() throws Exception {
        List<G9DiscoverObject> found = files(search(Enumeration.SearchModeEnum.Search));
        assertTrue(files(search(Enumeration.SearchModeEnum.Favorites)).isEmpty());

        UpdateFavorite_API favorite = new UpdateFavorite_API(stub.context);
        favorite.setFavoriteFilesInfo(found, true);
        favorite.setHeaderParameters().useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(favorite).getState());

        List<G9DiscoverObject> favorites = files(search(Enumeration.SearchModeEnum.Favorites));
        assertEquals(1, favorites.size());
        assertTrue(favorites.get(0).getIsFavoriteFile());
    }
}
