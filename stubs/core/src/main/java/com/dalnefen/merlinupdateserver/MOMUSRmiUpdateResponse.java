// Stand-in (not project code): the answer of the update-server stand-in's manager (MOMUSRmiUpdateManager)
// to one update request; the client receives it as MOMUSRmiUpdateResponse_Stub.
package com.dalnefen.merlinupdateserver;

import com.dalnefen.updater.MORmiUpdateActionInterface;
import com.dalnefen.updater.MORmiUpdateResponseInterface;

import java.util.List;

/**
 * The commands the client carries out before, for and after installing an update; never null.
 */
public final class MOMUSRmiUpdateResponse implements MORmiUpdateResponseInterface
{
	MOMUSRmiUpdateResponse(List<MORmiUpdateActionInterface> preflight, List<MORmiUpdateActionInterface> install,
			List<MORmiUpdateActionInterface> postflight)
	{
		_preflight = preflight.toArray(new MORmiUpdateActionInterface[0]);
		_install = install.toArray(new MORmiUpdateActionInterface[0]);
		_postflight = postflight.toArray(new MORmiUpdateActionInterface[0]);
	}

	@Override
	public MORmiUpdateActionInterface[] getPreflightActions()
	{
		return _preflight;
	}

	@Override
	public MORmiUpdateActionInterface[] getInstallActions()
	{
		return _install;
	}

	@Override
	public MORmiUpdateActionInterface[] getPostflightActions()
	{
		return _postflight;
	}

	private final MORmiUpdateActionInterface[] _preflight;
	private final MORmiUpdateActionInterface[] _install;
	private final MORmiUpdateActionInterface[] _postflight;
}
