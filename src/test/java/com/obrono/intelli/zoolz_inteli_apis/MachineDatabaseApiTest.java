package com.obrono.intelli.zoolz_inteli_apis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.server_requests.UploadChunkBytesEntity;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MachineDatabaseApiTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void uploadedDatabaseIsServedAtTheMachineDataUrl() throws Exception {
        stub.signUp("ann@example.com", "Secret1!");
        byte[] db = "SQLite format 3 stand-in".getBytes(StandardCharsets.UTF_8);
        InputStream in = new ByteArrayInputStream(db);
        // as UploadDataBaseHandler sends it: byte offsets, the last chunk flagged
        for (int offset : new int[]{0, 10}) {
            UploadDataBaseFile_API api = new UploadDataBaseFile_API(stub.context)
                    .setHeaderParameters(AppUtil.generateMachineKey(stub.context), String.valueOf(offset), offset == 10);
            api.setUploadEntity(new UploadChunkBytesEntity(in, offset == 0 ? 10 : db.length - 10));
            api.useSyncHTTPClient();
            assertEquals(ServerResponse.ResponseState.Success, StubServerRule.send(api).getState());
        }

        // the next user info gives this machine's DataURL
        assertEquals(ServerResponse.ResponseState.Success, stub.login("ann@example.com", "Secret1!").getState());
        String dataUrl = new MachineInfoUtil(stub.context).getDBFilePath();
        assertTrue(dataUrl, AppUtil.isWebUrl(dataUrl));
        try (InputStream served = new URL(dataUrl).openStream()) {
            assertArrayEquals(db, served.readAllBytes());
        }
    }
}
