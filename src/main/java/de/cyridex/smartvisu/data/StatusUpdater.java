package de.cyridex.smartvisu.data;

import de.cyridex.opc.device.smartcheck.v1_16_0.SmartCheckHandler;
import de.cyridex.smartvisu.Editor;
import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.config.OptionsHandler;
import de.autinity.device.smartcheck.generated.v1_16_0.VersionInfoType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The status updater updates the SmartCheck status for every loaded SmartCheck
 * on a regular basis.
 *
 * The class has two classes working in separate threads, a UDP server
 * "Server" and a client "Client". The client periodically requests the status
 * of every SmartCheck via its WebService. The server receives UDP status
 * packets on the configured data port and updates the status of the matching
 * SmartCheck.
 *
 */
public class StatusUpdater
{
  /**
   * Gates only the debug output in the client's failure handler; the other Tools.debug calls do
   * not check it.
   */
  private static final boolean DEBUG = true;

  /**
   * Server for getting status packets from SmartCheck devices.
   */
  private Server server;
  /**
   * Client for requesting the status of SmartCheck devices.
   */
  private Client client;

  /**
   * Thread for {@link #server}.
   */
  private Thread serverThread;
  /**
   * Thread for {@link #client}.
   */
  private Thread clientThread;
  /**
   * Parent visu editor window.
   */
  private Editor parent;

  /**
   * Whether the status updater is already running or not.
   */
  private boolean isRunning;

  /**
   * Options for current session.
   */
  private Options options;

  /**
   * Server for getting status packets from SmartCheck devices.
   */
  private class Server implements Runnable
  {
    /**
     * Socket for communicating with smartcheck device.
     */
    private DatagramSocket socket;

    /**
     * @return Current socket.
     */
    public DatagramSocket getSocket()
    {
      return socket;
    }

    /**
     * Reinitializes the socket on the configured data port.
     */
    public void renewSocket()
    {
      // check if socket is valid
      if (socket != null)
      {
        socket.disconnect();
        socket.close();
        socket = null;
      }
      // create new socket
      try
      {
        socket = new DatagramSocket(options.getDataPort());
        // The one-second timeout makes receive return regularly, so the loop can check for
        // interruption and for a changed data port even when no packets arrive.
        socket.setSoTimeout(1000);
      }
      catch (Exception e)
      {
        // A busy data port leaves the socket null; the loop below tries again a second later.
        e.printStackTrace();
        if (socket != null)
          socket.close();
        socket = null;
      }

    }

    @Override
    public void run()
    {
      Tools.debug("starting");
      // initialize socket
      renewSocket();
      // create data packet object to get newly sent messages
      DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
      // loop until thread will be stopped
      while (true)
      {
        // receive packet containing current status
        try
        {
          // stop() works only through this flag. A blocked DatagramSocket.receive is not woken by
          // Thread.interrupt, so the server stops up to one timeout period after stop().
          if (Thread.interrupted())
            throw new InterruptedException();
          try
          {
            if (socket == null)
            {
              Thread.sleep(1000);
              renewSocket();
              continue;
            }
            // receive packet
            socket.receive(packet);
          }
          catch (SocketTimeoutException se)
          {
            // on timeout, renew socket if data port is changed
            if (options.getDataPort() != socket.getLocalPort())
            {
              Tools.debug("Socket port " + socket.getLocalPort() + " differs from current data port "
                  + options.getDataPort() + " -> renewing server socket.");
              renewSocket();
            }
            continue;
          }
          Tools.debug("got packet");
          // check length of packet
          if (packet.getLength() != 624)
          {
            Tools.debug("wrong len: " + packet.getLength());
            continue;
          }

          // parse bytes
          byte[] d = packet.getData();

          // getting IP address of the sender device
          byte[] ipBytes =
          { d[96], d[97], d[98], d[99] };
          InetAddress ip = Inet4Address.getByAddress(ipBytes);

          // the address in the packet must be the address it was sent from
          if (!ip.equals(packet.getAddress()))
          {
            Tools.debug("sender " + packet.getAddress() + " differs from address in packet: " + ip);
            continue;
          }

          // getting smart check module from config
          SmartCheck sc = parent.getConfig().getSmartCheckByIP(ip.getHostAddress());
          if (sc == null)
          {
            Tools.debug("unknown smartcheck: " + ip);
            continue;
          }

          // The byte is sign-extended to an int; the mask below drops the extra bits. For example,
          // 0x0E gives (0x0C >> 2) = 3, and 0xF4 (-12) gives (0x04 >> 2) = 1.
          int statByte = d[94];

          // parse status information (bits 2 and 3)
          int status = (statByte & 0xC) >> 2;

          // set status to the smart check module and update status flag
          sc.setStatus(status);
          // set current timestamp for last response for status
          sc.onGetStatusResponse();
          // update current view in visu
          parent.onStatusUpdate();

          Tools.debug("response from " + sc.getIP() + " on port " + socket.getLocalPort() + ": " + status);
        }
        catch (InterruptedException iex)
        {
          // close socket
          if (socket != null)
            socket.close();
          Tools.debug("stopping");
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Client for requesting the status of SmartCheck devices.
   *
   */
  private class Client implements Runnable
  {
    /**
     * Socket for communicating with smartcheck device.
     */
    private DatagramSocket socket;

    /**
     * Handlers for SmartCheck WebService communication.
     */
    Map<SmartCheck, SmartCheckHandler> handlers = new ConcurrentHashMap<>();

    /**
     * Locks for thread-safe status updates.
     */
    Map<SmartCheck, Lock> locks = new ConcurrentHashMap<>();

    /**
     * Starts status update for all smart checks in current visu.
     */
    public void update()
    {
      // stop if TrialPeriod has expired
      if (Tools.isExpired())
      {
        return;
      }
      Tools.debug("update");
      /**
       * Walk through all channels and connect to WebService to get their
       * current status.
       */
      for (SmartCheck sc : parent.getConfig().getSources())
      {
        /**
         * Start update
         */
        WebServiceUpdateThread t = new WebServiceUpdateThread(sc);
        // Each round starts one new thread per configured device. Rounds repeat every update
        // interval and on every updateNow call.
        t.start();
      }
    }

    private class WebServiceUpdateThread extends Thread
    {

      private SmartCheck sc;

      public WebServiceUpdateThread(SmartCheck sc)
      {
        super();
        this.sc = sc;
      }

      private List<JobStatus> mapFromWebService(List<SmartCheckHandler.MeasurementJobState> states)
      {
        List<JobStatus> result = new ArrayList<>();
        for (final SmartCheckHandler.MeasurementJobState state : states)
        {
          result.add(new JobStatus(state.getBaseId(), state.getName(), state.getStatus()));
        }
        return result;
      }

      private String getVersionInfoField(List<VersionInfoType> versionInfo, final String fieldName)
      {
        if (versionInfo != null)
        {
          for (final VersionInfoType entry : versionInfo)
          {
            if (entry != null && fieldName.equals(entry.getName()))
            {
              return entry.getValue();
            }
          }
        }
        return null;
      }

      @Override
      public void run()
      {
        // Handler and lock creation is serialized on the handlers map, so two update threads for
        // the same device create only one handler and one lock.
        synchronized (handlers)
        {
          // if no handler existent, create new one.
          try
          {
            if (!handlers.containsKey(sc))
            {
              final SmartCheckHandler handler = new SmartCheckHandler("http://" + sc.getIP() + "/smartcheck");
              handlers.put(sc, handler);
              locks.put(sc, new ReentrantLock());
            }
          }
          catch (Exception e)
          {
            sc.setStatus(0);
            sc.setJobStates(new ArrayList<>());
            parent.onStatusUpdate();
            return;
          }
        }

        // try to lock lock
        if (!locks.get(sc).tryLock())
        {
          return;
        }
        try
        {
          SmartCheckHandler handler = handlers.get(sc);

          /**
           * set authentication fields
           */
          handler.setAuthenticationFields(sc.getUsername(), sc.getUserpass());
          /**
           * update status by SmartCheck WebService
           */
          int status = handler.getStatusFromWebService();
          sc.setStatus(status);
          /**
           * update job list
           */
          List<SmartCheckHandler.MeasurementJobState> jobStates = handler.getMeasurementJobStates();
          sc.setJobStates(mapFromWebService(jobStates));

          parent.onStatusUpdate();
        }
        catch (Exception e)
        {
          if (DEBUG)
          {
            Tools.debug("could not update status");
            e.printStackTrace();
          }
          // On any failure the device shows status 0 and an empty job list, and the view is
          // refreshed so the stale status disappears.
          sc.setStatus(0);
          sc.setJobStates(new ArrayList<>());
          parent.onStatusUpdate();
        }
        finally
        {
          locks.get(sc).unlock();
        }
      }
    }

    public Client()
    {

    }

    @Override
    public void run()
    {
      try
      {
        Tools.debug("starting");
        // initialize socket
        renewSocket();
        // check forever for status per WebService
        while (true)
        {
          update();
          // The interval is in seconds and is read again each round, so a changed option applies
          // after the current sleep.
          Thread.sleep(OptionsHandler.getInstance().getOptions().getUpdateInterval() * 1000L);
        }
      }
      catch (InterruptedException iex)
      {
        // close socket
        socket.close();
        Tools.debug("stopping");
        return;
      }
    }

    /**
     * Reinitializes the socket to a random port.
     */
    public void renewSocket()
    {
      // check if socket is valid
      if (socket != null)
      {
        socket.disconnect();
        socket.close();
        socket = null;
      }
      // create new socket
      try
      {
        // With no port given, the system picks a free local port.
        socket = new DatagramSocket();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        socket.close();
      }
    }

    /**
     * Sends a 12-byte request. DataOutputStream writes big-endian, so a data port of 5000 appears
     * as bytes 0x13 0x88 at positions 8 and 9.
     */
    public void sendRequest(SmartCheck sc) throws IOException
    {
      // check if socket is still open
      if (socket == null || socket.isClosed())
      {
        Tools.debug("Client socket is closed for some reason -> renewing client socket.");
        renewSocket();
      }
      // check if socket is valid
      if (socket == null)
      {
        return;
      }

      // build packet
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream stream = new DataOutputStream(baos);

      // byte pos 0/1: AxesCount
      stream.writeByte(0x00);
      stream.writeByte(0x01);

      // byte pos 2/3: AxesFlags
      stream.writeByte(0x00);
      stream.writeByte(0x01);

      // byte pos 4/5/6/7: AxesMask
      stream.writeInt(0x00);

      // byte pos 8/9: data port the response is sent to
      stream.writeShort(options.getDataPort());

      // byte pos 10/11: ip address of this class (is currently empty)
      stream.writeShort(0x00);

      baos.close();
      // convert packet to byte array
      byte[] data = baos.toByteArray();

      // writing byte array in data packet
      DatagramPacket packet = new DatagramPacket(data, 0, data.length);

      // request port of the smart check
      int port = options.getRequestPort();

      // set request port and individual address
      packet.setAddress(InetAddress.getByName(sc.getIp()));
      packet.setPort(port);
      socket.send(packet);

      Tools.debug("request sent to " + sc.getIp() + "; RequestPort: " + port);
    }
  }

  /**
   * Constructs status updater with both inner classses: server and client.
   */
  public StatusUpdater(Editor pParent)
  {
    super();
    this.parent = pParent;
    this.server = new Server();
    this.client = new Client();

    // Server and client read ports from this options object at each use, so port changes are seen
    // without a restart.
    options = OptionsHandler.getInstance().getOptions();
  }

  /**
   * Initialize the status updater. It stops silently without an error if the
   * trial period has expired or the updater is already running.<br>
   * Afterwards a new server and client thread will be started.
   */
  public void start()
  {
    // stop without error on trial expired

    if (Tools.isExpired() || isRunning)
      return;

    serverThread = new Thread(server);
    serverThread.start();

    clientThread = new Thread(client);
    clientThread.start();

    isRunning = true;
  }

  /**
   * Uses current updater thread(s) and updates its status immediately.
   */
  public void updateNow()
  {
    // Does nothing until start() has run.
    updateNow(false);
  }

  /**
   * Uses current updater thread(s) and updates its status immediately.
   *
   * @param force
   *          Whether the update should be forced or not. When using not forced
   *          update, it will do update <b>only</b> if updater is running.
   */
  public void updateNow(boolean force)
  {
    // stop on not running thread
    if (!isRunning && !force)
      return;
    // status update per WebService
    client.update();
  }

  /**
   * @return Socket of the server.
   */
  public DatagramSocket getServerSocket()
  {
    return server.getSocket();
  }

  /**
   * Stops the server and client threads and removes them.
   */
  public void stop()
  {
    if (!isRunning)
      return;

    // Both threads get an interrupt. The server notices it within one receive timeout, and is
    // waited for, so that a new updater can bind the data port again.
    clientThread.interrupt();
    clientThread = null;
    serverThread.interrupt();
    try
    {
      serverThread.join();
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    serverThread = null;

    isRunning = false;
  }
}
