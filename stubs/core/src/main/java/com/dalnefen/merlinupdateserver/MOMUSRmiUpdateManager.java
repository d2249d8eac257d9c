// Stand-in (not project code): the update manager of the update-server stand-in (MOMUSRmiUpdateServer),
// which replaces the update server the client's MOMCAppUpdater asks; the client receives it as
// MOMUSRmiUpdateManager_Stub.
package com.dalnefen.merlinupdateserver;

import com.dalnefen.updater.MORmiUpdateActionInterface;
import com.dalnefen.updater.MORmiUpdateManagerInterface;
import com.dalnefen.updater.MORmiUpdateResponseInterface;
import com.dalnefen.updater.MOUpdatablePackageInfo;
import com.dalnefen.util.MOVersion;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import standin.archive.Archive;
import standin.archive.UpdateOffer;

/**
 * Answers an update request with the commands that install the update the archive offers, when it is for
 * the client's application (its specification title) and newer than the client's package version: the
 * offered files are downloaded from the thumbnail server into a fresh staging folder (ZIP files are
 * unpacked there and removed), then the application cache is disabled and the staging folder deployed as
 * the staged update. Otherwise every list is empty.
 */
public final class MOMUSRmiUpdateManager implements MORmiUpdateManagerInterface
{
	MOMUSRmiUpdateManager(Archive archive, String httpHost, int httpPort, MOMUSRmiUpdateServer.Sockets sockets)
	{
		_archive = archive;
		_httpHost = httpHost;
		_httpPort = httpPort;
		_sockets = sockets;
	}

	@Override
	public MORmiUpdateResponseInterface requestUpdateFor(MOUpdatablePackageInfo pkgInfo, String userLogin) throws RemoteException
	{
		List<MORmiUpdateActionInterface> preflight = new ArrayList<MORmiUpdateActionInterface>();
		List<MORmiUpdateActionInterface> install = new ArrayList<MORmiUpdateActionInterface>();
		List<MORmiUpdateActionInterface> postflight = new ArrayList<MORmiUpdateActionInterface>();
		UpdateOffer offer;
		try
		{
			offer = UpdateOffer.read(_archive);
		}
		catch (IOException ioe)
		{
			throw new RemoteException("The archive's update offer could not be read", ioe);
		}
		if (offer != null && offer.getTitle().equals(pkgInfo.specificationTitle())
				&& new MOVersion(offer.getVersion()).compareTo(new MOVersion(pkgInfo.packageVersion())) > 0)
		{
			preflight.add(new MOMUSUpdateAction("StageUpdate", null));
			for (String name : offer.getFiles())
			{
				String stagedFile = "${stagingdir}/" + name;
				install.add(new MOMUSUpdateAction("DownloadFile", new String[] {"--source-url", urlOf(name), "--file", stagedFile}));
				if (name.toLowerCase().endsWith(".zip"))
				{
					install.add(new MOMUSUpdateAction("UnzipFile", new String[] {"--file", stagedFile}));
					install.add(new MOMUSUpdateAction("DeleteFile", new String[] {"--file", stagedFile}));
				}
			}
			postflight.add(new MOMUSUpdateAction("DisableCache", null));
			postflight.add(new MOMUSUpdateAction("DeployStaged", null));
		}
		MOMUSRmiUpdateResponse response = new MOMUSRmiUpdateResponse(preflight, install, postflight);
		UnicastRemoteObject.exportObject(response, MOMUSRmiUpdateServer.PORT, _sockets, _sockets);
		return response;
	}

	private String urlOf(String fileName) throws RemoteException
	{
		try
		{
			return new URI("http", null, _httpHost, _httpPort, UpdateOffer.URL_PATH + fileName, null, null).toASCIIString();
		}
		catch (URISyntaxException use)
		{
			throw new RemoteException("No URL for the offered file " + fileName, use);
		}
	}

	private final Archive _archive;
	private final String _httpHost;
	private final int _httpPort;
	private final MOMUSRmiUpdateServer.Sockets _sockets;
}
