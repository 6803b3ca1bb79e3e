package com.motorola.jpos.service.scanner;

/**
 * Worker thread that delivers queued scan events one at a time to the sink, in FIFO order. Start
 * it only after _fStopThread is cleared, or run() exits at once.
 */
class ScanEventQueue extends Thread 
{
	private ScanEventSink _ses;
	private ScanEventQueueEntry _seqeHead, _seqeTail;

	protected int
		_iNumEvents,   // total number of events in queue
		_iDataEvents,  // number of data events in queue
		_iErrorEvents; // number of error events in queue

	protected boolean
		_fStopThread,         // flag - stop the thread and exit?
		_fEnabled,            // flag - events enabled?
		_fDataEventEnabled,   // if _fEnabled means data event enabled, else if no data event pending, freeze. If data event pending but not enabled, dequeue all pending data events only.
		_fFreezeEvents;       // flag - freeze the front of the queue (for pause/resume)

	protected ScanEventQueue(ScanEventSink ses)
	{
		_ses = ses;
		_seqeHead = null;
		_seqeTail = null;
		_iNumEvents = 0;
		_iDataEvents = 0;
		_iErrorEvents = 0;
		_fStopThread = true;
		_fEnabled = false;
		_fDataEventEnabled = false;
		_fFreezeEvents = false;
	}

	public void run()
	{
		ScanEventQueueEntry seqe;
		int iTimeout;
		
		// The whole loop holds this monitor and wait() releases it, so AddTail, RemoveHead and
		// property setters run only while the thread waits or between events.
		synchronized(this)
		{
			try
			{
				iTimeout = 5000;
				while(!_fStopThread)
				{
					// Wakes on notify from AddTail or setDataEventEnabled, or after the timeout.
					// The 5000 ms timeout repolls so a missed notify delays delivery by at most
					// that long.
					wait(iTimeout);
					if(_fStopThread) break;
					iTimeout = 5000;
					if(!_fFreezeEvents)
					{
						seqe = _seqeHead;
						// A data event at the head blocks everything behind it until data events
						// are enabled again, so error or status events queued after it also wait.
						if((seqe != null) && (_fDataEventEnabled || (seqe._iEventType != ScanEventQueueEntry.EVENT_TYPE_DATA)))
						{
							seqe = RemoveHead();
							if(seqe._iEventType == ScanEventQueueEntry.EVENT_TYPE_DATA)
								_fDataEventEnabled = false;
							// The handler is called with the queue monitor held, so it must not
							// block waiting on another thread that needs this queue.
							try
							{
								_ses.ScanEventHandler(seqe);
							}
							catch(RuntimeException re)
							{
								re.printStackTrace();
							}
							seqe = null;
							// More events are ready, so poll again after 1 ms instead of waiting
							// for a notify.
							if((!_fFreezeEvents) && (_seqeHead != null) && (_fDataEventEnabled || (_seqeHead._iEventType != ScanEventQueueEntry.EVENT_TYPE_DATA))) iTimeout = 1;
						}
					}
				}
			}
			catch(InterruptedException ie)
			{
				ie.getMessage();
			}
			catch(Exception e)
			{
				e.getMessage();
			}
		}
	}

	/**
	 * Appends an entry at the tail. Null entries are ignored, and data entries are dropped while
	 * the queue is not enabled.
	 */
	protected void AddTail(ScanEventQueueEntry seqe)
	{
		if(seqe == null) return;

		if(seqe._iEventType == ScanEventQueueEntry.EVENT_TYPE_DATA)
		{
			if(!_fEnabled) return;
			// Called before the lock is taken, so the sink hears of the data even if the event is
			// delivered much later.
			_ses.ScanDataReceived();
		}

		synchronized(this)
		{
			seqe._seqeNext = null;
			if(_seqeTail == null)
			{
				_seqeHead = seqe;
				seqe._seqePrev = null;
			}
			else
			{
				seqe._seqePrev = _seqeTail;
				_seqeTail._seqeNext = seqe;
			}
			_seqeTail = seqe;
			_iNumEvents++;

			if(seqe._iEventType == ScanEventQueueEntry.EVENT_TYPE_DATA)
				_iDataEvents++;
			else if(seqe._iEventType == ScanEventQueueEntry.EVENT_TYPE_ERROR)
				_iErrorEvents++;

			// While frozen no notify is sent; resuming must notify for queued events to flow.
			if(!_fFreezeEvents) notify();
		}
	}

	/**
	 * Unlinks and returns the head, or null when empty, keeping the three counters in step with
	 * the list.
	 */
	protected ScanEventQueueEntry RemoveHead()
	{
		synchronized(this)
		{
			ScanEventQueueEntry seqe = _seqeHead;
			if(seqe != null)
			{
				_seqeHead = seqe._seqeNext;
				seqe._seqeNext = null;
				if(_seqeHead == null) _seqeTail = null;
				else _seqeHead._seqePrev = null;
				_iNumEvents--;

				if(seqe._iEventType == ScanEventQueueEntry.EVENT_TYPE_DATA)
					_iDataEvents--;
				else if(seqe._iEventType == ScanEventQueueEntry.EVENT_TYPE_ERROR)
					_iErrorEvents--;
			}
			return seqe;
		}
	}


	/**
	 * Drops every pending entry without delivering any; the lock makes it atomic against AddTail.
	 */
	protected void Clear()
	{
		synchronized(this)
		{
			while(RemoveHead() != null);
		}
	}
}
