package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.thumb.MOMCThumbnailLookupInterface;
import com.dalnefen.merlin.thumb.MOMCThumbnailManager;

import java.util.Set;

/**
	Thumbnail manager that uses the given thumbnail lookup and
	delegates thumbnail rotation to MOMerThumbnailManager.
*/
class MOMerThumbnailManager2 extends MOMCThumbnailManager {
	public MOMerThumbnailManager2(MOMerConnection connection, MOMCThumbnailLookupInterface thumbLookup) {
		super(thumbLookup);
		// The delegate shares this connection, so rotation goes to the same bridged server.
		_oldThumbManager=new MOMerThumbnailManager(connection);
	}

//  The old manager is only used to perform the thumbnail rotate operation

	public void rotateThumbnailsForRecords( Set recordSet, int orientation )
		throws MOMCConnectionException, MOMCCanceledException
	{
		_oldThumbManager.rotateThumbnailsForRecords(recordSet,orientation);
	}

	private MOMerThumbnailManager _oldThumbManager;
}
