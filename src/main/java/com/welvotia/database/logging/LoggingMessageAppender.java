package com.welvotia.database.logging;

import com.welvotia.database.sql.DBLoggingMessage;
import com.welvotia.util.PropertyManager;
import com.welvotia.util.database.DBAccess;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Custom log4j appender for writing more contextual logging details to the database. A maximum
 * size/time dequeue algorithm is used to batch queued messages and write them to the database. If
 * the batch size is ever exceeded a new store needs to happen. Timed behavior is used to ensure all
 * messages are eventually written to the database. Measured in MS.
 * 
 */
public class LoggingMessageAppender extends AppenderSkeleton
{
  private static final String HOST_ADDRESS;
  private static final String PROCESS_ID;

  /**
   * The queue and worker are static, so every instance of this appender shares them. The queue is
   * unbounded, so add never blocks or fails for capacity.
   */
  private final static LinkedBlockingQueue<LoggingEvent> EVENT_QUEUE = new LinkedBlockingQueue<>();
  private static LoggingMessageAppenderThread APPENDER_THREAD = null;
  /**
   * Taken from the thread that loads this class, once, at class initialisation.
   */
  private static final String LOGGING_THREAD_NAME = Thread.currentThread().getName() + "_LoggingAppender";

  private static final Logger LOGGER;
  private static final boolean DEBUG;

  static
  {
    // The logger must exist before getLocalHost() may need it to report an error.
    LOGGER = LogManager.getLogger(LoggingMessageAppender.class);
    HOST_ADDRESS = getLocalHost();
    PROCESS_ID = ManagementFactory.getRuntimeMXBean().getName();

    DEBUG = LOGGER.isDebugEnabled();
  }

  // /////////////////////////////////////////////////////////////
  // PUBLIC ACCESSORS/MUTATORS
  // /////////////////////////////////////////////////////////////
  public void close()
  {
    // Only sets the flag. The shared worker is not stopped, and events already queued are still
    // written.
    closed = true;
  }

  public boolean requiresLayout()
  {
    return false;
  }

  protected void append(LoggingEvent event)
  {
    // log4j resolves the thread name and the caller's class and method lazily. Reading them here
    // records the calling thread and call site before the event is handed off. Otherwise the worker
    // would later resolve its own name and skip every event, and find no call site ("?").
    event.getThreadName();
    event.getLocationInformation();
    EVENT_QUEUE.add(event);
    checkThread();
  }

  private void checkThread()
  {
    // The worker ends once the queue stays idle with nothing pending, so a new one is started on
    // the next event.
    synchronized (LoggingMessageAppender.class)
    {
    if ((APPENDER_THREAD == null) || (!APPENDER_THREAD.isAlive()))
    {

      APPENDER_THREAD = new LoggingMessageAppenderThread(EVENT_QUEUE, LOGGING_THREAD_NAME, this.getName());
      APPENDER_THREAD.start();

      if (DEBUG)
        LOGGER.debug("New appender thread started.");
    }
    }
  }

  private static String getLocalHost()
  {
    String host = "";

    try
    {
      host = InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e)
    {
      LOGGER.error("Could not get local host name.", e);
    }

    return host;
  }

  /**
   * Simple event thread that will dequeue from the event queue and write events to the database.
   * 
   */
  private class LoggingMessageAppenderThread extends Thread
  {

    public LoggingMessageAppenderThread(LinkedBlockingQueue<LoggingEvent> queue, String threadName, String appenderName)
    {
      super();

      this.eventQueue = queue;
      this.appenderName = appenderName;

      this.setName(threadName);
    }

    public void run()
    {
      LoggingEvent event;

      // Events collected for the next batch write.
      ArrayList<LoggingEvent> events = new ArrayList<>(BATCH_SIZE);

      while (true)
      {
        // Waits up to MAX_TIME_BETWEEN_WRITES_IN_MS. A timeout yields null.
        if ((event = poll()) != null)
        {
          // Events raised by this thread itself are skipped to avoid a feedback loop
          if (!this.getName().equals(event.getThreadName()))
          {
            events.add(event);

            if (events.size() == BATCH_SIZE)
            {
              writeEvents(events);
              events.clear();
            }
          }
        }
        else if (events.size() == 0)
        {
          // Idle with no pending events: release the connection and end the thread.
          synchronized (LoggingMessageAppender.class)
          {
            if (!this.eventQueue.isEmpty())
              continue;
            if (APPENDER_THREAD == this)
              APPENDER_THREAD = null;
          }
          DBAccess.close(this.conn);
          break;
        }
        else
        {
          // Timed out with a partial batch: flush it so events never wait longer than the
          // interval.
          writeEvents(events);
          events.clear();
        }
      }
    }

    private LoggingEvent poll()
    {
      try
      {
        return this.eventQueue.poll(MAX_TIME_BETWEEN_WRITES_IN_MS, TimeUnit.MILLISECONDS);
      }
      catch (InterruptedException e)
      {
        // An interrupt is treated like a timeout, so the loop flushes or exits.
        LOGGER.error("Error polling logging event queue.", e);
      }
      return null;
    }

    private void writeEvents(List<LoggingEvent> events)
    {
      try
      {
        refreshConnection();
        DBLoggingMessage.insert(events, HOST_ADDRESS, PROCESS_ID, this.appenderName, conn);
        DBAccess.commit(this.conn);
      }
      catch (SQLException e)
      {
        // The failed batch is rolled back and then cleared by the caller, so its events are not
        // retried.
        LOGGER.error("Error writing to logging database.", e);
        DBAccess.rollback(this.conn);
      }
    }

    private final void refreshConnection() throws SQLException
    {
      // The connection is opened lazily, and again after close, because each new worker starts
      // with none.
      if (this.conn == null || this.conn.isClosed())
      {
        this.conn = DBAccess.getConnection("reporting");
      }
    }

    private final Logger LOGGER = LogManager.getLogger(LoggingMessageAppenderThread.class);

    // ----
    private final int BATCH_SIZE = PropertyManager.getIntPropertyOrDefault("loggingServiceBatchSizeToWrite", 1000);
    private final long MAX_TIME_BETWEEN_WRITES_IN_MS = PropertyManager
        .getIntPropertyOrDefault("loggingServiceMaxTimeBetweenWritesInMS", 1000);

    // ----
    private LinkedBlockingQueue<LoggingEvent> eventQueue;
    private Connection conn = null;
    private String appenderName;
  }

}
