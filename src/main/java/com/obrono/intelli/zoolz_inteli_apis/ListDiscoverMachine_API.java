/*
 * Reuses the user-info request from GetUserInfo_API and overrides parseMachineNode. Each machine
 * XML element becomes a G9DiscoverMachineObject appended to mDiscoverMahcineList. While parsing it
 * also fills the inherited serviceList with linked services that are usable. It copies status,
 * type, subtype and GUID into the inherited mMachineInfo when the element is this device. Elements
 * that fail to parse inside the try are silently dropped.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.box.androidsdk.content.models.BoxSession;
import com.obrono.intelli.R;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.myapp.base.server_requests.RequestManager;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * <b>ListDiscoverMachine_API</b> Lists the user's machines and linked services.
 */
public class ListDiscoverMachine_API extends GetUserInfo_API {

    /**
     * Accumulates across responses until resetMachinesList replaces it.
     */
    public ArrayList<G9DiscoverMachineObject> mDiscoverMahcineList;

    public ListDiscoverMachine_API(Context context) {
        super(context, RequestManager.SendResponseBroadcast.FALSE);
        mDiscoverMahcineList = new ArrayList<>();
    }

    @Override
    protected void parseMachineNode(Element elm) {
        // Parsed outside the try, so a missing or non-numeric Type throws out to the caller
        // instead of just skipping this machine.
        Enumeration.MachineType tempMachineType = Enumeration.MachineType.getMachineType(Integer.parseInt(parserManager.getValue(elm, "Type")));

        try {
            G9DiscoverMachineObject machine = new G9DiscoverMachineObject();

            machine.setMachineGUID(String.valueOf(parserManager.getValue(elm, "GUID")));
            machine.setmSystemAccount(parserManager.getValue(elm, "SystemAccount"));
            // The numeric Status is used directly as an ordinal: 2 maps to the third MachineStatus
            // constant. An out-of-range value throws, and the machine is skipped.
            machine.setStatus(Enumeration.MachineStatus.values()[Integer.parseInt(parserManager.getValue(elm, "Status"))]);

            machine.setType(tempMachineType);
            machine.setSubType(Enumeration.MachineSubType.values()[Integer.parseInt(parserManager.getValue(elm, "SubType"))]);

            // Picks the icon by type; types not listed keep the object's default icon, which the
            // iOS check below may still replace.
            switch (machine.getType()) {
                case Vault:
                    machine.setDrawableResId(R.drawable.cloud_drive_icon);
                    break;

                case PC:
                    machine.setDrawableResId(R.drawable.ic_computer_colored);
                    break;

                case Mobile:
                    machine.setDrawableResId(R.drawable.ic_phone_android_pl_24dp);
                    break;

                case Services:
                    machine.setDrawableResId(R.drawable.ic_computer_colored);
                    // SaasAuthStatus is read only for service machines and again indexes the enum
                    // by ordinal.
                    Enumeration.SaasAuthStatusType authType = Enumeration.SaasAuthStatusType.values()[Integer.valueOf(parserManager.getValue(elm, "SaasAuthStatus"))];
                    switch (machine.getSubType()) {
                        case Facebook:
                            // An errored or unlinked service is marked Archive, overriding the
                            // parsed Status, and is left out of serviceList; any other auth state
                            // lists it as available.
                            if (authType == Enumeration.SaasAuthStatusType.AuthError || authType == Enumeration.SaasAuthStatusType.Unlinked) {
                                machine.setStatus(Enumeration.MachineStatus.Archive);
                            } else {
                                serviceList.add(BasesServicesUtils.ServiceType.Facebook.name());
                            }
                            machine.setDrawableResId(R.drawable.facebook_box);
                            break;
                        case DropBox:
                            if (authType == Enumeration.SaasAuthStatusType.AuthError || authType == Enumeration.SaasAuthStatusType.Unlinked) {
                                machine.setStatus(Enumeration.MachineStatus.Archive);
                            } else {
                                serviceList.add(BasesServicesUtils.ServiceType.DropBox.name());
                            }
                            machine.setDrawableResId(R.drawable.dropbox_icon);
                            break;
                        case Box:
                            if (authType == Enumeration.SaasAuthStatusType.AuthError || authType == Enumeration.SaasAuthStatusType.Unlinked) {
                                machine.setStatus(Enumeration.MachineStatus.Archive);
                                // Box alone also logs out the Box SDK session when the link is
                                // broken.
                                BoxSession session = new BoxSession(mContext);
                                session.logout();

                            } else {
                                serviceList.add(BasesServicesUtils.ServiceType.Box.name());
                            }
                            machine.setDrawableResId(R.drawable.side_menu_box_icon);
                            break;
                        case OneDrive:
                            if (authType == Enumeration.SaasAuthStatusType.AuthError || authType == Enumeration.SaasAuthStatusType.Unlinked) {
                                machine.setStatus(Enumeration.MachineStatus.Archive);
                            } else {
                                serviceList.add(BasesServicesUtils.ServiceType.OneDrive.name());
                            }
                            machine.setDrawableResId(R.drawable.onedrive_icon);
                            break;
                        case Instagram:
                            if (authType == Enumeration.SaasAuthStatusType.AuthError || authType == Enumeration.SaasAuthStatusType.Unlinked) {
                                machine.setStatus(Enumeration.MachineStatus.Archive);
                            } else {
                                serviceList.add(BasesServicesUtils.ServiceType.Instagram.name());
                            }
                            machine.setDrawableResId(R.drawable.instgram_icon);
                            break;
                        case GoogleDrive:
                            if (authType == Enumeration.SaasAuthStatusType.AuthError || authType == Enumeration.SaasAuthStatusType.Unlinked) {
                                machine.setStatus(Enumeration.MachineStatus.Archive);
                            } else {
                                serviceList.add(BasesServicesUtils.ServiceType.GoogleDrive.name());
                            }
                            machine.setDrawableResId(R.drawable.googledrive_icon);
                            break;
                    }
                    break;
            }

            machine.setLastActivityDate(parserManager.getValue(elm, "LastActivityDate"));
            String machineName = parserManager.getValue(elm, "NickName");
            // A NickName is Base64-decoded; when absent, the ComputerName is used as-is.
            if (AppUtil.isNullOrEmpty(machineName)) {
                machineName = parserManager.getValue(elm, "ComputerName");
                machine.setMachineNickName(machineName);
            } else {
                machine.setMachineNickName(AppUtil.sDecodeBase64(machineName));
            }
            // Any exception from here on drops the machine from the list, but a service name
            // already added to serviceList above stays there.
            machine.setColdCapacity(Long.valueOf(parserManager.getValue(elm, "ColdCapacity")));
            machine.setColdUsedSpace(Long.valueOf(parserManager.getValue(elm, "ColdUsedSpace")));
            machine.setCapacity(Long.valueOf(parserManager.getValue(elm, "Capacity")));
            machine.setUsedSpace(Long.valueOf(parserManager.getValue(elm, "UsedSpace")));
            // The object size is hot plus cold usage, e.g. UsedSpace 300 and ColdUsedSpace 200
            // give 500.
            machine.setObjectSize(machine.getUsedSpace() + machine.getColdUsedSpace());
            machine.setFlags(Integer.valueOf(parserManager.getValue(elm, "Flags")));
            machine.setEncryptionPass(parserManager.getValue(elm, "EncryptionPass"));
            machine.setMachineIdentifier(parserManager.getValue(elm, "MachineKey"));
            machine.setMachineDBFilePath(parserManager.getValue(elm, "DataURL"));
            machine.setCreateDate(Long.valueOf(parserManager.getValue(elm, "CreateDate")));
            machine.setDisplayName(machine.getMachineNickName());
            // 0x2000 marks an iOS device
            boolean isIOS = (machine.getFlags() & 0x2000) != 0;
            machine.setIOSDevice(isIOS);
            machine.setFileType(Enumeration.FileType.MACHINE.ordinal());
            machine.setFileTypeEnum(Enumeration.FileType.MACHINE);

            // The iOS icon overrides whatever icon the type switch chose.
            if (machine.isIOSDevice())
                machine.setDrawableResId(R.drawable.ic_phone_iphone_pl_24dp);

            // Only the element whose MachineKey equals the key generated for this device updates
            // mMachineInfo.
            if (machine.getMachineIdentifier().equals(AppUtil.generateMachineKey(mcContext))) {
                mMachineInfo.setMchStatus(machine.getStatus());
                mMachineInfo.setMchType(machine.getType());
                mMachineInfo.setMchSubType(machine.getSubType());
                mMachineInfo.setMchGUID(machine.getMachineGUID());
            }

            // Added only after every field parsed, so the list never holds half-filled machines.
            mDiscoverMahcineList.add(machine);
        } catch (Exception e) {
        }
    }

    public ArrayList<G9DiscoverMachineObject> getMahcinesList() {
        return this.mDiscoverMahcineList;
    }

    public void resetMachinesList() {
        // A new list rather than clear(), so a list returned earlier by getMahcinesList keeps its
        // contents.
        mDiscoverMahcineList = new ArrayList<>();
    }

}
