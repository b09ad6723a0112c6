package me.bbb908.mlantixray;

import me.bbb908.mlantixray.Commands.TrainCommand;
import me.bbb908.mlantixray.Commands.XrayCommand;
import me.bbb908.mlantixray.Engine.DataCollector;
import me.bbb908.mlantixray.Events.XrayAlertsListener;
import me.bbb908.mlantixray.Managers.AlertsManager;
import me.bbb908.mlantixray.Managers.ConfigHandler;

import org.bstats.bukkit.Metrics;
import org.bukkit.plugin.java.JavaPlugin;

public final class MLAntiXray extends JavaPlugin {
    ConfigHandler configHandler;
    DataCollector dataCollector;
    AlertsManager alertsManager;

    @Override
    public void onEnable() {
        // Created first because DataCollector reads mining_time_window from it in its constructor.
        configHandler = new ConfigHandler(this); //stores configuration obviously
        alertsManager = new AlertsManager(); //stores xray alerts toggle
        // The same AlertsManager goes to both the collector and the alerts listener, so a staff
        // toggle takes effect in both.
        dataCollector = new DataCollector(configHandler, alertsManager); //collects data to be stored and used when training
        getServer().getPluginManager().registerEvents(dataCollector, this); //initiate event listener for DataCollector
        getServer().getPluginManager().registerEvents(new XrayAlertsListener(alertsManager), this); //initiate event listener for toggling xray alerts
        // getCommand returns a command only if "train" and "xray" are declared in the plugin
        // descriptor.
        getCommand("train").setExecutor(new TrainCommand(configHandler, dataCollector)); //initiate training command
        getCommand("xray").setExecutor(new XrayCommand(this, configHandler)); //toggle xray alerts command
        int pluginId = 25104; //bstats
        new Metrics(this, pluginId); //bstats
    }

    @Override
    public void onDisable() {

    }

    public AlertsManager getAlertsManager() {
        return alertsManager;
    }
}
