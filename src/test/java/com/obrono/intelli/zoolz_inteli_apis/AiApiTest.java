package com.obrono.intelli.zoolz_inteli_apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's AI stand-in: one face per photo folder, folder names and extensions as tags. */
@RunWith(RobolectricTestRunner.class)
public class AiApiTest {

    @Rule
    public StubServerRule stub = new StubServerRule();
    private String machineGuid;

    @Before
    public void uploadAPhoto() {
        stub.signUp("ann@example.com", "Secret1!");
        machineGuid = new MachineInfoUtil(stub.context).getMchGUID();
        stub.upload("1/50/Beach/a.jpg", "FILEGUID1", "ten bytes!".getBytes(StandardCharsets.UTF_8));
    }

    private List<AiFace> faces() {
        AIFaces_API api = new AIFaces_API(stub.context);
        api.setPageFrom(0);
        api.setPageLimit(50);
        api.setHeaderParameters(machineGuid);
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(api).getState());
        return api.getAiFacesList();
    }

    @Test
    public void faceIsListedAndRenamed() {
        List<AiFace> faces = faces();
        assertEquals(1, faces.size());

        RenameFace_API rename = new RenameFace_API(stub.context).setHeaderParameters(faces.get(0), "Ann");
        rename.useSyncHTTPClient();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(rename).getState());
        assertEquals("Ann", faces().get(0).getFaceName());
    }

    @Test
    public void tagsAndDescriptionOfThePhoto() throws Exception {
        AITags_API tags = new AITags_API(stub.context);
        tags.setTagCount(50);
        tags.setHeaderParameters(machineGuid);
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(tags).getState());
        assertTrue(Arrays.asList(tags.getmTagSuggestions()).contains("beach"));

        // the file's GUID as the search listing gives it
        DiscoverPageSearch_API search = new DiscoverPageSearch_API(stub.context);
        search.setSearchQuery("a.jpg").setHeaderParameters();
        ServerResponse found = StubServerRule.send(search);
        String guid = new JSONObject(found.getData().toString()).getJSONArray("Files").getJSONObject(0).getString("GUID");

        ImageDescriptions_API descriptions = new ImageDescriptions_API(stub.context);
        descriptions.setGUID(guid);
        descriptions.setHeaderParameters();
        assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(descriptions).getState());
        assertFalse(descriptions.getListDescriptions().isEmpty());
    }
}
